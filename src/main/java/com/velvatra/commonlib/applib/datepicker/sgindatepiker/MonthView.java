/*
 * Draws one month as a 6x7 grid and tracks tapped dates. setDate fetches the shared DPInfo grid
 * from DPCManager and redraws. A tap on a non-blank cell toggles that cell's "year-month-day"
 * string in mDateSelected; SINGLE mode keeps at most one entry and NONE ignores taps. onDraw fills
 * the background, circles selected days or else today, and colours the numbers from DPTManager,
 * with weekend numbers in the weekend colour.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个月的日期格(6 行 7 列)。点击日期按 DPMode 选中(单选/多选/不可选)，
 * getDateSelected 返回选中的日期，格式 "yyyy-M-d"。
 */
public class MonthView extends View {

    private final DPCManager mCManager = DPCManager.getInstance();
    private final DPTManager mTManager = DPTManager.getInstance();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Selections are strings that survive setDate, so dates from other months stay selected and
     * getDateSelected returns them all.
     */
    private final List<String> mDateSelected = new ArrayList<String>();
    /**
     * MULTIPLE until setDPMode changes it.
     */
    private DPMode mDPMode = DPMode.MULTIPLE;
    private int mYear;
    private int mMonth;
    private DPInfo[][] mInfo;

    public MonthView(Context context) {
        super(context);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(MeasureUtil.dp2px(context, 14));
    }

    public void setDPMode(DPMode mode) {
        mDPMode = mode;
    }

    public void setDate(int year, int month) {
        mYear = year;
        mMonth = month;
        mInfo = mCManager.obtainDPInfo(year, month);
        invalidate();
    }

    public List<String> getDateSelected() {
        return new ArrayList<String>(mDateSelected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is six sevenths of the width so each cell is square, e.g. 700px wide gives 600px,
        // unless the parent's height spec limits or fixes it.
        setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Claiming ACTION_DOWN is what lets the following ACTION_UP reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mInfo != null && mDPMode != DPMode.NONE) {
            // On a 700x600 view each cell is 100x100, so a tap at (250, 130) is row 1, column 2.
            int col = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) (event.getY() / (getHeight() / 6f));
            // Bounds check for releases outside the view, where the computed row or column can
            // fall past the grid.
            if (row >= 0 && row < 6 && col >= 0 && col < 7 && !TextUtils.isEmpty(mInfo[row][col].strG)) {
                String date = mYear + "-" + mMonth + "-" + mInfo[row][col].strG;
                // Tapping a selected date deselects it; in SINGLE mode a new date replaces the
                // earlier one.
                if (mDateSelected.contains(date)) {
                    mDateSelected.remove(date);
                } else {
                    if (mDPMode == DPMode.SINGLE) {
                        mDateSelected.clear();
                    }
                    mDateSelected.add(date);
                }
                invalidate();
            }
            // ACTION_UP is consumed even when it lands on a blank cell.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mTManager.colorBG());
        if (mInfo == null) {
            return;
        }
        float cellW = getWidth() / 7f;
        float cellH = getHeight() / 6f;
        // 40% of the smaller cell side leaves a gap between circles in neighbouring cells.
        float radius = Math.min(cellW, cellH) * 0.4f;
        // ascent is negative, so this moves the baseline down by half the text height and centres
        // the digits on cy.
        float textOffset = -(mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                DPInfo info = mInfo[row][col];
                if (TextUtils.isEmpty(info.strG)) {
                    continue;
                }
                float cx = col * cellW + cellW / 2;
                float cy = row * cellH + cellH / 2;
                // A selected day takes the selection colour, which wins over the today colour.
                if (mDateSelected.contains(mYear + "-" + mMonth + "-" + info.strG)) {
                    mCirclePaint.setColor(mTManager.colorBGCircle());
                    canvas.drawCircle(cx, cy, radius, mCirclePaint);
                } else if (info.isToday) {
                    mCirclePaint.setColor(mTManager.colorToday());
                    canvas.drawCircle(cx, cy, radius, mCirclePaint);
                }
                mTextPaint.setColor(info.isWeekend ? mTManager.colorWeekend() : mTManager.colorG());
                canvas.drawText(info.strG, cx, cy + textOffset, mTextPaint);
            }
        }
    }
}
