/*
 * Backs an AbsListView with a list of T, inflating rows through ViewHolder and handing each row to
 * the subclass's convert along with a scrolling flag. Each public constructor registers the
 * adapter as the view's scroll listener, so other code should attach its listener with
 * addOnScrollListener; setting one on the view would replace the adapter. The data methods change
 * the backing list and then call notifyDataSetChanged. When scrolling stops, the adapter refreshes
 * once so visible rows are bound again with isScrolling false.
 */
package com.velvatra.common.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Layout for view type 0; with the array constructors it is the first entry of layoutIds.
     */
    protected final int itemLayoutResId;
    protected final Context mContext;
    protected List<T> mDatas;
    /**
     * Stays null for the single-layout constructors, and getViewTypeCount then falls back to the
     * BaseAdapter count.
     */
    protected int[] layoutIds;
    protected boolean isScrolling;
    /**
     * Only one forwarded listener is kept; a second call to addOnScrollListener replaces the
     * first.
     */
    private AbsListView.OnScrollListener listener;

    /** 构造 */
    private CommonAdapter(Context context, int itemLayoutResId) {
        this.mContext = context;
        this.itemLayoutResId = itemLayoutResId;
        mDatas = new ArrayList<>();
    }

    /**
     * setOnScrollListener(this) takes the place of any scroll listener already on the view.
     */
    public CommonAdapter(AbsListView view, int itemLayoutResId) {
        this(view.getContext(), itemLayoutResId);
        view.setOnScrollListener(this);
    }

    /**
     * itemLayoutResIds needs at least one entry, since index 0 is read.
     */
    private CommonAdapter(Context context, int[] itemLayoutResIds) {
        this.mContext = context;
        this.layoutIds = itemLayoutResIds;
        this.itemLayoutResId = itemLayoutResIds[0]; // 第一个为默认值
        mDatas = new ArrayList<>();
    }

    public CommonAdapter(AbsListView view, int[] itemLayoutResIds) {
        this(view.getContext(), itemLayoutResIds);
        view.setOnScrollListener(this);
    }

    private CommonAdapter(Context context, int itemLayoutResId, List<T> mData) {
        this.mContext = context;
        this.itemLayoutResId = itemLayoutResId;
        // A null list becomes an empty ArrayList so getCount and the add methods work. A non-null
        // list is kept as given, so outside changes to it show after the next notify.
        this.mDatas = mData == null ? new ArrayList<T>() : mData;
    }

    public CommonAdapter(AbsListView view, int itemLayoutResId, List<T> mData) {
        this(view.getContext(), itemLayoutResId, mData);
        view.setOnScrollListener(this);
    }

    private CommonAdapter(Context context, int[] itemLayoutResIds, List<T> mData) {
        this.mContext = context;
        this.layoutIds = itemLayoutResIds;
        this.itemLayoutResId = itemLayoutResIds[0]; // 第一个为默认值
        this.mDatas = mData == null ? new ArrayList<T>() : mData;
    }

    public CommonAdapter(AbsListView view, int[] itemLayoutResIds, List<T> mData) {
        this(view.getContext(), itemLayoutResIds, mData);
        view.setOnScrollListener(this);
    }

    public void addOnScrollListener(OnScrollListener l) {
        listener = l;
    }

    /**
     * Installs the reference as given; unlike the constructors, no null substitution happens here.
     */
    public void setData(List<T> mData) {
        this.mDatas = mData;
        notifyDataSetChanged();
    }

    public void addData(List<T> mData) {
        // A null list adds nothing but still notifies the view.
        if (mData != null) {
            this.mDatas.addAll(mData);
        }
        notifyDataSetChanged();
    }

    public void addData(T mData) {
        this.mDatas.add(mData);
        notifyDataSetChanged();
    }

    /**
     * Builds a new list of the given items in order followed by the old ones, clears the old list
     * and installs the new one. For example, data [c, d] with addDataToFirst(a, b) gives [a, b, c,
     * d], and a list obtained earlier from getAllData is now empty.
     */
    public void addDataToFirst(T... mData) {
        List<T> list = new ArrayList<>();
        for (T data : mData) {
            list.add(data);
        }
        list.addAll(getAllData());
        getAllData().clear();
        setData(list);
    }

    public List<T> getAllData() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end give null instead of throwing, so convert can receive a
        // null item.
        if (position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted before a row.
        return position;
    }

    /**
     * Linear search with equals called on each stored element; it returns the first match or -1,
     * and stored elements must be non-null.
     */
    public int getItemPosition(T item) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getViewTypeCount() {
        // With layout ids the type count equals the array length, so getItemViewType must return
        // values from 0 to length-1.
        return layoutIds == null ? super.getViewTypeCount() : layoutIds.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder viewHolder;
        // Type 0 uses itemLayoutResId, which equals layoutIds[0] when an array was given; other
        // types index layoutIds directly.
        if (viewType == 0) {
            viewHolder = ViewHolder.getViewHolder(mContext, itemLayoutResId, position, convertView, parent);
        } else {
            viewHolder = ViewHolder.getViewHolder(mContext, layoutIds[viewType], position, convertView, parent);
        }
        convert(viewHolder, getItem(position), isScrolling);
        return viewHolder.getConvertView();
    }

    /**
     * Subclasses fill the holder's views from t, and isScrolling lets them defer costly work while
     * the list moves.
     */
    public abstract void convert(ViewHolder holder, T t, boolean isScrolling);

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // On idle the flag is cleared and the data is re-notified, so visible rows are bound
        // again; touch scroll and fling both set the flag.
        if (scrollState == SCROLL_STATE_IDLE) {
            isScrolling = false;
            notifyDataSetChanged();
        } else {
            isScrolling = true;
        }
        // The forwarded listener sees each state after the adapter has updated its flag.
        if (listener != null) {
            listener.onScrollStateChanged(absListView, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener != null) {
            listener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
