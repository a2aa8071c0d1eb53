/*
 * Callback for a tap on one child of the dynamic layout.
 */
package com.velvatra.veducloud.main.adapter;

import android.view.View;
import android.widget.AdapterView;

public interface DynamicOnItemClickListener {
	
	 void onItemClick(AdapterView<?> parent, View view, int position,long id);  
	
}
