/*
 * Abstract list-fragment base that runs a paged, pull-to-refresh XListView: subclasses supply the
 * row layout, row binding and a loadDataAsync that fetches one page. Pull gestures post delayed
 * tasks on a main-looper Handler. Those tasks set the refresh flag and call onLoadData, which runs
 * loadDataAsync on DataRequestThreadHandler with page 1 for a refresh or the next page for a
 * load-more. Subclasses hand rows back through addDataToAdapter, which posts to the main thread,
 * replaces or appends adapter rows, toggles the no-data view and closes the waiting and pull
 * states. The flags isOnRefresh, isOnLoading and isOnFirstLoad and the page counter are shared
 * between the request thread and the main thread.
 */
package com.velvatra.common.nativepage.edufrg.frg.other;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.async.DataRequestThreadHandler;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.XListView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义组合XListView功能的基类
 */
public abstract class XListViewFragment<T> extends BasePageFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView mXListView;
    private XListViewAdapter mAdapter;
    private Handler mHandler;

    /**
     * True when the next load should replace the list instead of appending; read by execute on the
     * request thread and by addToAdapter on the main thread.
     */
    private boolean isOnRefresh = true;
    private boolean isOnLoading = false;// 重复加载标识
    private boolean isLoadAllData = false;
    /**
     * One-based page number: reset to 1 on refresh and pre-incremented on each load-more, so the
     * first load-more after a refresh asks for page 2.
     */
    private int mCurrPage = 1;
    private int mPageSize = 20;// 默认每页数据量为20条

    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();

    /**
     * Set by onRefresh and onLoadMore; together with code == 1 it makes later pull gestures return
     * without scheduling a load.
     */
    public boolean isRequestData = false;

    public int code = 0;

    public abstract int adapterLayoutId();

    public abstract void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling);

    public abstract boolean enablePullLoad();

    public abstract boolean enablePullRefresh();

    /**
     * Called on the request thread from AsyncDataHandler.execute; rows reach the list only when
     * the implementation passes them to addDataToAdapter.
     */
    public abstract void loadDataAsync(int pageNo, int pageSize);// 异步加载数据

    public abstract void onItemClick(T Item);

    @Override
    public int initLayoutId() {
        return R.layout.layout_xlistview;
    }

    @Override
    protected void initWidget(View rootView, Bundle savedInstanceState) {
        mXListView = (XListView) rootView.findViewById(R.id.xlistView);
        mXListView.setPullLoadEnable(enablePullLoad());
        mXListView.setPullRefreshEnable(enablePullRefresh());
    }

    /**
     * Sets both gestures to the same value, overriding what enablePullLoad and enablePullRefresh
     * chose in initWidget.
     */
    public void setLoadEnable(boolean enable) {
        mXListView.setPullLoadEnable(enable);
        mXListView.setPullRefreshEnable(enable);
    }

    @Override
    protected void initParams() {
        // Bound to the main looper so the delayed tasks and addDataToAdapter touch views on the UI
        // thread even when called from the request thread; the pull callbacks need this set first.
        mHandler = new Handler(getContext().getMainLooper());
    }

    @Override
    protected void setListener() {
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        // Each full load builds a fresh, empty adapter, so rows from an earlier load are gone
        // before the first page arrives.
        mAdapter = new XListViewAdapter(adapterLayoutId(), null);
        mXListView.setAdapter(mAdapter);

        // The first-load flag makes onLoadData show the waiting view and makes addToAdapter hide
        // it instead of closing the pull header and footer.
        isOnFirstLoad = true;
        this.setOnRefresh(true);
        this.setLoadAllData(false);
        onLoadData();
    }

    //是否第一次加载数据
    private boolean isOnFirstLoad = false;

    private void onLoadData() {
        if (isOnFirstLoad) {
            showWaiting(null, true);
        }
        // With no network the request is skipped and the page counter is left unchanged, but the
        // header, footer and waiting view are all closed so the list is not left spinning.
        if (showNetError()) {
            isOnFirstLoad = false;
            mXListView.stopRefresh();
            mXListView.stopLoadMore();
            hideWaiting();
            return;
        }
        mRequestThreadHandler.request(512, new AsyncDataHandler());
    }

    private class AsyncDataHandler implements DataRequestThreadHandler.AsyncDataHandler<List<T>> {

        @Override
        public void onPreExecute() {
            setOnLoading(true);
        }

        @Override
        public List<T> execute() {
            // Example: after a refresh mCurrPage is 1; two load-mores then request pages 2 and 3
            // with the same page size.
            if (isOnRefresh()) {
                loadDataAsync(mCurrPage = 1, mPageSize);
            } else {
                loadDataAsync(++mCurrPage, mPageSize);
            }
            return null;
        }

        @Override
        public void onPostExecute(List<T> result) {

        }

    }

    /**
     * Passes mXListView to CommonAdapter and hands every row to the subclass's fillAdapterData.
     */
    public class XListViewAdapter extends CommonAdapter<T> {

        public XListViewAdapter(int itemLayoutResId, List<T> mData) {
            super(mXListView, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, T item, boolean isScrolling) {
            fillAdapterData(mHolder, item, isScrolling);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The unchecked cast relies on the adapter holding only T items; a null item is ignored.
        T data = (T) parent.getItemAtPosition(position);
        if (data != null) {
            onItemClick(data);
        }
    }

    @Override
    public void onRefresh() {
        // When code is 1 and a request has already been made, the refresh is dropped and the
        // header is closed at once; onLoadMore returns the same way but does not close the footer.
        if (code == 1 && isRequestData) {
            mXListView.stopRefresh();
            return;
        }
        isRequestData = true;
        // The reload starts 2000 ms after the gesture; onDestroy removes this task if it is still
        // pending.
        mHandler.postDelayed(mRefreshTask, 2000);
    }

    @Override
    public void onLoadMore() {
        if (code == 1 && isRequestData) {
            return;
        }
        isRequestData = true;
        mHandler.postDelayed(mLoadMoreTask, 2000);
    }

    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            // If a load is still running, the refresh is dropped so only one request is in flight.
            if (isOnLoading()) {
                mXListView.stopRefresh();
                return;
            }
            setOnRefresh(true);
            // A refresh clears the all-loaded state so load-more works again; the load-more task
            // does not reset it.
            setLoadAllData(false);
            onLoadData();
        }
    };

    private Runnable mLoadMoreTask = new Runnable() {

        @Override
        public void run() {
            if (isOnLoading()) {
                return;
            }
            setOnRefresh(false);
            onLoadData();
        }
    };

    /**
     * 添加数据到适配器
     *
     * @param mDatas 添加的数据
     */
    public void addDataToAdapter(final List<T> mDatas) {
        // Callers may be on the request thread, so the adapter update is posted to the main-looper
        // handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }

    private void addToAdapter(List<T> mDatas) {
        // For a refresh, existing rows are cleared before the new page is added, so page 1
        // replaces the list.
        if (isOnRefresh() && mAdapter != null) {
            mAdapter.getAllData().clear();
            mAdapter.notifyDataSetChanged();
        }
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        // The no-data view appears only when a refresh or the first load returns nothing; an empty
        // load-more page keeps the current rows and hides it.
        if ((isOnRefresh() || isOnFirstLoad) && mDatas.isEmpty()) {
            showDefaultNoData();
        } else {
            hideNoData();
        }
        if (mDatas != null && mDatas.size() > 0) {
            if (mAdapter != null) {
                mAdapter.addData(mDatas);
            } else {
                // Rebuilds the adapter if none exists yet, such as when data arrives before
                // loadData has run.
                mAdapter = new XListViewAdapter(adapterLayoutId(), null);
                mXListView.setAdapter(mAdapter);
                mAdapter.addData(mDatas);
            }
        }
        // Clearing the loading flag lets the next delayed refresh or load-more task proceed.
        setOnLoading(false);

        if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            onLoadUI();
        }
        // The footer's end state follows isLoadAllData, which subclasses set through
        // setLoadAllData.
        mXListView.setLoadedAllData(isLoadAllData());

        hideWaiting();
    }

    private void onLoadUI() {
        mXListView.setRefreshTime("刚刚");
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    public XListView getListView() {
        return mXListView;
    }

    public boolean isOnRefresh() {
        return isOnRefresh;
    }

    private void setOnRefresh(boolean isOnRefresh) {
        this.isOnRefresh = isOnRefresh;
    }

    public boolean isOnLoading() {
        return isOnLoading;
    }

    public void setOnLoading(boolean isOnLoading) {
        this.isOnLoading = isOnLoading;
    }

    public boolean isLoadAllData() {
        return isLoadAllData;
    }

    public void setLoadAllData(boolean isLoadAllData) {
        this.isLoadAllData = isLoadAllData;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public XListViewAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending delayed tasks are removed so they cannot call onLoadData after the fragment is
        // destroyed.
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        mRequestThreadHandler.release();
    }

    @Override
    public void tryLoadDataAgin() {
        // A retry reuses the current mode, so a load-more retry increments the page again: with
        // mCurrPage at 3 and no refresh, it requests page 4.
        onLoadData();
    }

}
