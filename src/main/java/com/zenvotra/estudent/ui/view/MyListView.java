package com.zenvotra.estudent.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velvatra.common.widget.InnerListView;

/**
 * ListView that shows all its rows inside a ScrollView; the behaviour is InnerListView's.
 */
public class MyListView extends InnerListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
