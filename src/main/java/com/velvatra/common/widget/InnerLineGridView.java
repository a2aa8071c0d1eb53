package com.velvatra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView (it measures all its rows) that can draw thin lines between
 * its cells: setDrawLine(true) draws a line under every row and between the columns, but not
 * around the outside.
 */
public class InnerLineGridView extends GridView {

    private boolean mDrawLine;
    private final Paint mLinePaint = new Paint();

    public InnerLineGridView(Context context) {
        super(context);
        init();
    }

    public InnerLineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InnerLineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.parseColor("#e5e5e5"));
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density / 2));
    }

    public void setDrawLine(boolean drawLine) {
        this.mDrawLine = drawLine;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mDrawLine || getChildCount() == 0) {
            return;
        }
        int columns = getNumColumns();
        if (columns <= 0) {
            columns = 1;
        }
        int childCount = getChildCount();
        int rows = (childCount + columns - 1) / columns;
        for (int i = 0; i < childCount; i++) {
            View cell = getChildAt(i);
            int row = i / columns;
            // Right edge, except in the last column.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
            }
            // Bottom edge, except in the last row.
            if (row < rows - 1) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
            }
        }
    }
}
