package com.zenvotra.estudent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.velvatra.common.widget.wheelview.WheelView;
import com.velvatra.common.widget.wheelview.wheeladapter.ArrayWheelAdapter;

import java.util.ArrayList;

/**
 * Wheel for picking one of a list of texts (e.g. "2024年", "3月"). setData fills it, setDefault
 * picks the starting entry, getSelectedText returns the entry on the centre line.
 */
public class ScrollerNumberPicker extends WheelView {

    private ArrayList<String> mData = new ArrayList<String>();

    public ScrollerNumberPicker(Context context) {
        super(context);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(ArrayList<String> data) {
        mData = data == null ? new ArrayList<String>() : data;
        setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mData));
    }

    public void setDefault(int index) {
        setCurrentItem(index);
    }

    /**
     * The entry on the centre line, or "" when there are none.
     */
    public String getSelectedText() {
        int index = getCurrentItem();
        if (index < 0 || index >= mData.size()) {
            return "";
        }
        return mData.get(index);
    }
}
