package com.velvatra.common.widget.wheelview.wheeladapter;

import android.content.Context;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue, each shown with an optional
 * String.format pattern (e.g. "%02d") and followed by an optional label (e.g. "年").
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, null);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * Text put after every number, e.g. "月".
     */
    public void setLabel(String label) {
        this.label = label;
        notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
