/*
 * Narrows the date-and-time picker to year, month and day. It is built in NONE mode, so no hour or
 * minute wheels exist, and it overrides the confirm hook so its own listener gets only the three
 * zero-padded date strings.
 */
package com.velvatra.commonlib.applib.timedialog.picker;

import android.app.Activity;

/**
 * 底部弹出的年月日滚轮选择器，点"确定"后以补零的字符串回调 OnYearMonthDayPickListener。
 */
public class DatePicker extends DateTimePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private OnYearMonthDayPickListener onDatePickListener;

    public DatePicker(Activity activity) {
        super(activity, NONE);
    }

    public void setRangeStart(int year, int month, int day) {
        setDateRangeStart(year, month, day);
    }

    public void setRangeEnd(int year, int month, int day) {
        setDateRangeEnd(year, month, day);
    }

    public void setSelectedItem(int year, int month, int day) {
        // Hour and minute are set to 0. onPicked below drops them anyway.
        setSelectedItem(year, month, day, 0, 0);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    @Override
    protected void onPicked(String year, String month, String day, String hour, String minute) {
        if (onDatePickListener != null) {
            onDatePickListener.onDatePicked(year, month, day);
        }
    }
}
