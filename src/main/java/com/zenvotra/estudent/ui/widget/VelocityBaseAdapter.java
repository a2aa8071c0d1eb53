/*
 * Keeps the rows' items in a list and leaves getView to subclasses, which build each row through
 * ViewHolder. ViewHolder inflates a row layout once, stores itself as the row's tag, and caches
 * child views by id, so a recycled row skips both the inflation and the view searches. A null list
 * is replaced by an empty one.
 */
package com.zenvotra.estudent.ui.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items, with a ViewHolder that finds a row's views once and keeps
 * them.
 */
public abstract class VelocityBaseAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected List<T> mDatas;

    public VelocityBaseAdapter(Context context, List<T> datas) {
        this.mContext = context;
        // The list is kept by reference, not copied, so later changes to it show once the adapter
        // is told to refresh; with null, getCount is 0 rather than a failure.
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, so an item that moves gets a new id.
        return position;
    }

    /**
     * Holds the views of one row, kept as the row's tag.
     */
    public static class ViewHolder {

        private final SparseArray<View> mViews = new SparseArray<View>();
        private final View mConvertView;
        private final int mLayoutId;

        private ViewHolder(Context context, ViewGroup parent, int layoutId) {
            this.mLayoutId = layoutId;
            // attachToRoot is false: the parent supplies layout params, but the list adds the row
            // itself.
            this.mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            // The tag is how get finds this holder again when the row comes back as convertView.
            mConvertView.setTag(this);
        }

        /**
         * The holder of convertView when it was made from the same layout, else a new row.
         */
        public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
            // Checking the layout id keeps a recycled row of another layout from being reused;
            // e.g. a row made from layout A offered for layout B gives a newly inflated B row.
            if (convertView != null && convertView.getTag() instanceof ViewHolder
                    && ((ViewHolder) convertView.getTag()).mLayoutId == layoutId) {
                return (ViewHolder) convertView.getTag();
            }
            return new ViewHolder(context, parent, layoutId);
        }

        public View getConvertView() {
            return mConvertView;
        }

        public View findViewById(int viewId) {
            View view = mViews.get(viewId);
            // A miss searches the row once; a null result is stored, but SparseArray.get returns
            // null for it too, so it is searched again next time.
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return view;
        }

        public ViewHolder setText(int viewId, String text) {
            // A ClassCastException follows if the id is not a TextView; returning this lets calls
            // chain.
            TextView view = (TextView) findViewById(viewId);
            view.setText(text);
            return this;
        }
    }
}
