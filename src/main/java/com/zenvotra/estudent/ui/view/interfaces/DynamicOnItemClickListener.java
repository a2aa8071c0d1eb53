/*
 * Callback with the same parameters as AdapterView's item-click listener: parent, view, position,
 * id.
 */
package com.zenvotra.estudent.ui.view.interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface DynamicOnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
