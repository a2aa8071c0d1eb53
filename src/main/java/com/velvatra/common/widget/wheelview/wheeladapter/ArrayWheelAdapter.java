/*
 * Turns a list into wheel rows. WheelView calls getItemsCount and getItem for each row it builds,
 * passing old TextViews back as convertView, and getItem fills them with getItemText and the
 * current colour and size. The colour and size setters notify the registered observers so the
 * wheel redraws. Subclasses can override getItemsCount and getItemText to supply rows without a
 * list.
 */
package com.velvatra.common.widget.wheelview.wheeladapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter that shows each item of a list as a centred line of text (the item's toString).
 * Text colour and size apply to the rows the wheel builds afterwards.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#333333");
    private static final int DEFAULT_TEXT_SIZE = 18;

    protected final Context context;
    private final List<T> items;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;

    public ArrayWheelAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * @param colorResId colour resource of the item text, e.g. R.color.black
     */
    public void setTextColor(int colorResId) {
        // The resource is resolved now, so the stored int is a colour value, not the resource id.
        this.textColor = context.getResources().getColor(colorResId);
        notifyDataChangedEvent();
    }

    /**
     * @param textSize item text size in sp
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        notifyDataChangedEvent();
    }

    @Override
    public int getItemsCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Text of the item at index, or null when there is none.
     */
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items.get(index);
        // A null element shows as an empty row.
        return item == null ? "" : item.toString();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Reuses the recycled view when it is a TextView. Colour and size are set on every call,
        // so reused rows pick up later changes.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
        CharSequence text = getItemText(index);
        textView.setText(text == null ? "" : text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return textView;
    }

    private TextView createTextView() {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine();
        // 8 dp of padding on every side, converted to px for this screen; it adds to the row
        // height.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Gives no filler view, so WheelView builds a blank view of row height.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    protected void notifyDataChangedEvent() {
        // The copy lets an observer unregister while being notified.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }
}
