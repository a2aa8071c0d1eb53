/*
 * Adapts a list to a RecyclerView with one row layout. onCreateViewHolder inflates mLayoutId into
 * a RecyclerviewViewHolder, and onBindViewHolder passes the item at each position to the
 * subclass's convert.
 */
package com.velvatra.commonlib.applib.baserv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.commonlib.applib.baserv.base.RecyclerviewViewHolder;

import java.util.List;

/**
 * RecyclerView adapter with one row layout: subclasses only bind an item in convert.
 */
public abstract class RecyclerviewCommonAdapter<T> extends RecyclerView.Adapter<RecyclerviewViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;

    public RecyclerviewCommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas;
    }

    @Override
    public RecyclerviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the row; RecyclerView adds it itself.
        View itemView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new RecyclerviewViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerviewViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no bind happens and mDatas.get is never reached.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Binds the item to the row.
     */
    protected abstract void convert(RecyclerviewViewHolder holder, T t, int position);
}
