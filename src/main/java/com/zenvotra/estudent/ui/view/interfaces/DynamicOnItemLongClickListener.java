/*
 * Callback with the same parameters and boolean return as AdapterView's item long-click listener.
 */
package com.zenvotra.estudent.ui.view.interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface DynamicOnItemLongClickListener {
    boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                            long id);
}
