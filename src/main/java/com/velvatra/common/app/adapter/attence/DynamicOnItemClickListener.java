/*
 * Callback for taps on items of a layout filled by DynamicLoadingAdapter.
 */
package com.velvatra.common.app.adapter.attence;

import android.view.View;
import android.widget.AdapterView;

public interface DynamicOnItemClickListener {

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l);

}
