package com.velvatra.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside a ScrollView: it measures to the full height of its rows instead of
 * scrolling itself.
 */
public class ListForScrollview extends ListView {

    public ListForScrollview(Context context) {
        super(context);
    }

    public ListForScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListForScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
