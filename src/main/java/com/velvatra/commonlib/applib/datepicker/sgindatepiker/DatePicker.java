/*
 * Stacks a MonthView above a confirm text button in a vertical LinearLayout. setDate and setMode
 * pass straight through to the MonthView. A click on the button takes a copy of the selected dates
 * and hands it to the registered listener; without a listener the click does nothing.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 月历多选：一个 MonthView 加"确定"，确定时把选中的日期交给 OnDateSelectedListener。
 */
public class DatePicker extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(List<String> date);
    }

    private final MonthView mMonthView;
    private OnDateSelectedListener mListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mMonthView = new MonthView(context);
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView ensure = new TextView(context);
        // The label is read once here and is not refreshed afterwards.
        ensure.setText(DPLManager.getInstance().titleEnsure());
        ensure.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        ensure.setGravity(Gravity.CENTER);
        // 10dp of padding, e.g. 30px at density 3, which also enlarges the touch area.
        int padding = MeasureUtil.dp2px(context, 10);
        ensure.setPadding(padding, padding, padding, padding);
        ensure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Receives the selections as "year-month-day" strings, possibly an empty list.
                    mListener.onDateSelected(mMonthView.getDateSelected());
                }
            }
        });
        addView(ensure, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDate(int year, int month) {
        mMonthView.setDate(year, month);
    }

    public void setMode(DPMode mode) {
        mMonthView.setDPMode(mode);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mListener = listener;
    }
}
