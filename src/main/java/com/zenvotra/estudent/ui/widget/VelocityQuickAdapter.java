package com.zenvotra.estudent.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter whose rows are all built from layoutId and filled in convert. A subclass with several
 * row types sets layoutId in getItemViewType, which is asked before each row is made.
 */
public abstract class VelocityQuickAdapter<T> extends VelocityBaseAdapter<T> {

    protected int layoutId;

    public VelocityQuickAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Lets a subclass choose the layout for this row.
        getItemViewType(position);
        VelocityBaseAdapter.ViewHolder holder = VelocityBaseAdapter.ViewHolder.get(mContext, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract <E> void convert(VelocityBaseAdapter.ViewHolder holder, E item, int position);
}
