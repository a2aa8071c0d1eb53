/*
 * Callback for a long press on one child of the dynamic layout.
 */
package com.velvatra.veducloud.main.adapter;

import android.view.View;
import android.widget.AdapterView;

public interface DynamicOnItemLongClickListener {
	boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id);

}
