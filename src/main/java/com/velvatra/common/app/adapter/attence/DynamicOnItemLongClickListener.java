/*
 * Callback for long presses on items of a layout filled by DynamicLoadingAdapter.
 */
package com.velvatra.common.app.adapter.attence;

import android.view.View;
import android.widget.AdapterView;

public interface DynamicOnItemLongClickListener {

    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
