/*
 * Builds a bottom dialog each time show() is called, with wheels for year, month and day, plus
 * hour and minute unless the mode is NONE. The range and selection setters only store fields;
 * these take effect at the next show(), when initWheels clamps the selection into the range and
 * fills each wheel. Changing the year rebuilds the month wheel and then the day wheel, and
 * changing the month rebuilds the days. This keeps the limits of the start and end year and month,
 * and each month's real length. On confirm, the wheel values are copied back into the selected
 * fields and passed to onPicked as zero-padded strings.
 */
package com.velvatra.commonlib.applib.timedialog.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.commonlib.applib.timedialog.views.OnWheelChangedListener;
import com.velvatra.commonlib.applib.timedialog.views.WheelAdapter;
import com.velvatra.commonlib.applib.timedialog.views.WheelView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的年月日时分滚轮选择器。日期限制在 setDateRangeStart/End 之间，
 * 点"确定"后以补零的字符串回调 OnYearMonthDayTimePickListener。
 */
public class DateTimePicker {

    /** 不选时间(只选年月日) */
    public static final int NONE = -1;
    /** 24 小时制的时、分 */
    public static final int HOUR_24 = 3;

    public interface OnYearMonthDayTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    private final Activity activity;
    private final int timeMode;
    private Dialog dialog;
    private boolean halfScreen;
    private boolean canceledOnTouchOutside = true;
    private boolean resetWhileWheel = true;

    /**
     * By default the range runs from January 1 of the start year to December 31 of the end year,
     * and the constructor puts those years 50 either side of now.
     */
    private int startYear, startMonth = 1, startDay = 1;
    private int endYear, endMonth = 12, endDay = 31;
    /**
     * Months here run from 1 to 12, unlike Calendar.MONTH.
     */
    private int selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute;

    private WheelView yearView, monthView, dayView, hourView, minuteView;
    private OnYearMonthDayTimePickListener onDateTimePickListener;

    public DateTimePicker(Activity activity, int timeMode) {
        this.activity = activity;
        this.timeMode = timeMode;
        Calendar now = Calendar.getInstance();
        startYear = now.get(Calendar.YEAR) - 50;
        endYear = now.get(Calendar.YEAR) + 50;
        selectedYear = now.get(Calendar.YEAR);
        // Adds 1 to turn Calendar's 0-based month into this class's 1-based month.
        selectedMonth = now.get(Calendar.MONTH) + 1;
        selectedDay = now.get(Calendar.DAY_OF_MONTH);
        selectedHour = now.get(Calendar.HOUR_OF_DAY);
        selectedMinute = now.get(Calendar.MINUTE);
    }

    /** 竖屏时占屏幕一半高度 */
    public void setHalfScreen(boolean halfScreen) {
        this.halfScreen = halfScreen;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        // Also updates a dialog that already exists; otherwise createDialog reads the field.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /** true 时滚动年份后月、日回到第一项，false 时尽量保持原来的月、日 */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    /**
     * Only stored; the wheels see the new range at the next show().
     */
    public void setDateRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setDateRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    /** 选中的日期时间；超出范围的值在显示时落到最近的有效项 */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        selectedHour = hour;
        selectedMinute = minute;
    }

    public void setOnDateTimePickListener(OnYearMonthDayTimePickListener listener) {
        this.onDateTimePickListener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Each show builds a new dialog and new wheels. Selected fields change only on confirm, so
     * after cancel the next show starts from the last confirmed or set values.
     */
    public void show() {
        // Skipped while the activity is finishing, as its window can no longer host a dialog.
        if (activity.isFinishing()) {
            return;
        }
        dialog = createDialog();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private int dp(float value) {
        // Converts dp to pixels with the activity's metrics, truncating to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }

    private Dialog createDialog() {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCanceledOnTouchOutside(canceledOnTouchOutside);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout top = new LinearLayout(activity);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = topButton("取消", Color.parseColor("#666666"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        TextView submit = topButton("确定", Color.parseColor("#00c853"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheels keep their values after dismiss, so onSubmit can still read them.
                d.dismiss();
                onSubmit();
            }
        });
        top.addView(cancel);
        // A zero-width spacer with weight 1 pushes the confirm button to the right edge.
        top.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        top.addView(submit);
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        View line = new View(activity);
        line.setBackgroundColor(Color.parseColor("#e5e5e5"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.setPadding(dp(10), dp(10), dp(10), dp(10));
        yearView = addWheel(wheels, "年");
        monthView = addWheel(wheels, "月");
        dayView = addWheel(wheels, "日");
        // Without time wheels, hourView and minuteView stay null, and later code tests hourView
        // for null.
        if (timeMode != NONE) {
            hourView = addWheel(wheels, "时");
            minuteView = addWheel(wheels, "分");
        }
        // Height 0 with weight 1 gives the wheels all the height left below the 48 dp bar and
        // divider.
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        initWheels();
        d.setContentView(root);

        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = dm.widthPixels;
            // Half the screen height only in portrait, otherwise 280 dp. For example, a 1080x2340
            // screen in half mode gives 1170 px.
            lp.height = halfScreen && dm.heightPixels > dm.widthPixels ? dm.heightPixels / 2 : dp(280);
            window.setAttributes(lp);
        }
        return d;
    }

    private TextView topButton(String text, int color) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp(16), 0, dp(16), 0);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return tv;
    }

    private WheelView addWheel(LinearLayout parent, String label) {
        WheelView wheel = new WheelView(activity);
        parent.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView tv = new TextView(activity);
        tv.setText(label);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        parent.addView(tv);
        return wheel;
    }

    private void initWheels() {
        int year = clamp(selectedYear, startYear, endYear);
        yearView.setAdapter(new NumberAdapter(startYear, endYear));
        // The year index is the offset from startYear. For example, range 1975 to 2075 with 2025
        // selected gives index 50.
        yearView.setCurrentItem(year - startYear);
        // On a new dialog the month and day wheels have no adapter yet, so these calls start from
        // the stored selection.
        refreshMonths(false);
        refreshDays(false);
        if (hourView != null) {
            hourView.setAdapter(new NumberAdapter(0, 23));
            // An hour outside 0..23 shows as 0, and the same holds for minutes outside 0..59.
            hourView.setCurrentItem(selectedHour >= 0 && selectedHour <= 23 ? selectedHour : 0);
            minuteView.setAdapter(new NumberAdapter(0, 59));
            minuteView.setCurrentItem(selectedMinute >= 0 && selectedMinute <= 59 ? selectedMinute : 0);
        }
        // Listeners are added only after the first fill, so the setCurrentItem calls above do not
        // set off refreshes.
        yearView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Months are rebuilt first because refreshDays reads the month wheel's new value.
                refreshMonths(resetWhileWheel);
                refreshDays(resetWhileWheel);
            }
        });
        monthView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                refreshDays(resetWhileWheel);
            }
        });
    }

    private int currentValue(WheelView wheel) {
        // Every wheel here holds a NumberAdapter, so the value is min plus the index.
        return ((NumberAdapter) wheel.getAdapter()).valueAt(wheel.getCurrentItem());
    }

    /** 按当前年份重建月份，保留(或重置)已选月份 */
    private void refreshMonths(boolean reset) {
        int year = currentValue(yearView);
        // For example, with a range starting at 2020-03-15, year 2020 offers months 3 to 12 and
        // other years start at 1.
        int min = year == startYear ? startMonth : 1;
        int max = year == endYear ? endMonth : 12;
        // After the first fill, the month currently shown is kept across the rebuild.
        int wanted = monthView.getAdapter() == null ? selectedMonth : currentValue(monthView);
        monthView.setAdapter(new NumberAdapter(min, max));
        // For example, wanted 1 with months 3..12 clamps to 3, which is index 0. With reset, index
        // 0 is the first allowed month.
        monthView.setCurrentItem(reset ? 0 : clamp(wanted, min, max) - min);
    }

    /** 按当前年月重建日期，保留(或重置)已选日期 */
    private void refreshDays(boolean reset) {
        int year = currentValue(yearView);
        int month = currentValue(monthView);
        Calendar cal = Calendar.getInstance();
        // Clearing the calendar and setting day 1 makes getActualMaximum give the month's length
        // whatever today's date is. For example, February 2024 gives 29.
        cal.clear();
        cal.set(year, month - 1, 1);
        // The start day applies only in the start year and month.
        int min = year == startYear && month == startMonth ? startDay : 1;
        int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == endYear && month == endMonth) {
            max = Math.min(max, endDay);
        }
        // Keeps min no higher than max. For example, start day 31 in a 30-day month gives min 30.
        min = Math.min(min, max);
        int wanted = dayView.getAdapter() == null ? selectedDay : currentValue(dayView);
        dayView.setAdapter(new NumberAdapter(min, max));
        dayView.setCurrentItem(reset ? 0 : clamp(wanted, min, max) - min);
    }

    private void onSubmit() {
        selectedYear = currentValue(yearView);
        selectedMonth = currentValue(monthView);
        selectedDay = currentValue(dayView);
        // Without time wheels, hour and minute keep the constructor or setSelectedItem values and
        // are still padded and passed on.
        if (hourView != null) {
            selectedHour = currentValue(hourView);
            selectedMinute = currentValue(minuteView);
        }
        // The year is passed unpadded and the other fields as two digits, for example "2025",
        // "03", "07", "09", "05".
        onPicked(String.valueOf(selectedYear), pad(selectedMonth), pad(selectedDay), pad(selectedHour),
                pad(selectedMinute));
    }

    /** 确定后回调；DatePicker 改为只回调年月日 */
    protected void onPicked(String year, String month, String day, String hour, String minute) {
        if (onDateTimePickListener != null) {
            onDateTimePickListener.onDateTimePicked(year, month, day, hour, minute);
        }
    }

    private static String pad(int value) {
        // A fixed locale keeps the formatting independent of the device's default locale.
        return String.format(Locale.CHINA, "%02d", value);
    }

    private static int clamp(int value, int min, int max) {
        // For example, clamp(35, 1, 31) gives 31 and clamp(0, 1, 31) gives 1.
        return Math.max(min, Math.min(value, max));
    }

    /** min..max 的连续整数，显示为两位数 */
    private static class NumberAdapter implements WheelAdapter {
        private final int min;
        private final int max;

        NumberAdapter(int min, int max) {
            this.min = min;
            // Raising max to at least min makes every adapter hold at least one item.
            this.max = Math.max(min, max);
        }

        int valueAt(int index) {
            return min + index;
        }

        @Override
        public int getItemsCount() {
            return max - min + 1;
        }

        @Override
        public String getItem(int index) {
            // Indexes out of range return null, and WheelView skips null items when drawing.
            return index < 0 || index >= getItemsCount() ? null : pad(min + index);
        }

        @Override
        public int getMaximumLength() {
            return String.valueOf(max).length();
        }
    }
}
