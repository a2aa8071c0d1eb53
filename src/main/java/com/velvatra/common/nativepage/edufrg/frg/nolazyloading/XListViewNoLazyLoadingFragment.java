/*
 * Paged list fragment built on XListView: the first page loads when the widget is set up,
 * pull-to-refresh reloads page 1, and pull-up loads the next page. Each load calls loadDataAsync
 * through DataRequestThreadHandler. The subclass must hand its results back with addDataToAdapter,
 * which posts them to the main-looper handler to fill the adapter, toggle the no-data view and
 * stop the list's spinners. isOnRefresh selects a page reset or an append, isOnLoading blocks
 * overlapping pulls, and isLoadAllData, set by the subclass, is passed to the list after each
 * batch.
 */
package com.velvatra.common.nativepage.edufrg.frg.nolazyloading;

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

public abstract class XListViewNoLazyLoadingFragment<T> extends BaseNoLazyLoadingFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView mXListView;
    private XListViewAdapter mAdapter;
    private Handler mHandler;
    private boolean isOnRefresh = true;
    private boolean isOnLoading = false;
    private boolean isLoadAllData = false;
    /**
     * Stays true until the first batch is handled in addToAdapter or the first load stops on the
     * network check.
     */
    private boolean isOnFirstLoad;
    //请求的页
    private int mCurrPage = 1;
    //一页请求数据的数目
    private int mPageSize = 20;
    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();

    /**
     * When code is 1, a set flag makes onRefresh and onLoadMore ignore further pulls; both methods
     * set it.
     */
    public boolean isRequestData = false;
    public int code = 0;

    @Override
    public int initLayoutId() {
        return R.layout.layout_xlistview;
    }

    @Override
    protected void initWidget(View root, Bundle savedInstanceState) {
        mXListView = (XListView) root.findViewById(R.id.xlistView);
        mXListView.setPullLoadEnable(enablePullLoad());
        mXListView.setPullRefreshEnable(enablePullRefresh());
        //设置适配器
        mAdapter = new XListViewAdapter(adapterLayoutId(), null);
        mXListView.setAdapter(mAdapter);
        //开始请求第一页
        isOnFirstLoad = true;
        setOnRefresh(true);
        setLoadAllData(false);
        onLoadData();
    }

    /**
     * 是否可以设置加载
     */
    public void setLoadEnable(boolean isLoadEnable){
        mXListView.setPullLoadEnable(isLoadEnable);
        mXListView.setPullRefreshEnable(isLoadEnable);
    }

    @Override
    protected void initParams() {
        // Bound to the main looper, so addDataToAdapter and the delayed pull tasks touch views on
        // the UI thread.
        mHandler = new Handler(getContext().getMainLooper());
    }

    @Override
    protected void setListener() {
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
    }

    /**
     * 获取当前ListView适配器要展示的数据
     * 其中isOnRefresh表示是否刷新操作
     * 如果需要通过异步获取数据,请在获取数据后调用addDataToAdapter方法
     */

    private void onLoadData() {
        if (isOnFirstLoad) {
            showWaiting(null, true);
        }
        //网络不可用的情况
        if (showNetError()) {
            isOnFirstLoad = false;
            mXListView.stopRefresh();
            mXListView.stopLoadMore();
            hideWaiting();
            return;
        }

        //开始请求数据
        mRequestThreadHandler.request(512, new AsyncDataHandler());
    }

    /**
     * Called from AsyncDataHandler.execute with the page to fetch, counting from 1;
     * implementations deliver results through addDataToAdapter, because the handler's return value
     * is ignored.
     */
    public abstract void loadDataAsync(int pageIndex, int pageSize);

    public abstract boolean enablePullRefresh();

    public abstract boolean enablePullLoad();

    public abstract int adapterLayoutId();

    public abstract void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling);

    public abstract void onItemClick(T item);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unchecked cast of the list item; positions whose item is null are skipped.
        T mT = (T) parent.getItemAtPosition(position);
        if (mT != null) {
            onItemClick(mT);
        }
    }

    @Override
    public void onRefresh() {
        // If code is 1 and a request is already flagged, the pull is dropped; otherwise the
        // refresh task runs 2000 ms later on mHandler.
        if (code == 1&&isRequestData) {
            return;
        }
        isRequestData =true;
        mHandler.postDelayed(mRefreshTask, 2000);
    }

    @Override
    public void onLoadMore() {
        if (code == 1&&isRequestData) {
            return;
        }
        isRequestData =true;
        mHandler.postDelayed(mLoadMoreTask, 2000);
    }

    public void addDataToAdapter(final List<T> mDatas) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }

    private void addToAdapter(List<T> mDatas) {
        // A refresh clears the old rows before the new batch is appended.
        if (isOnRefresh()) {
            if (mAdapter != null) {
                mAdapter.getAllData().clear();
                mAdapter.notifyDataSetChanged();
            }
        }
        if (mDatas == null) {
            mDatas = new ArrayList<T>();
        }

        //展示暂无相关信息
        if ((isOnRefresh() || isOnFirstLoad) && mDatas.isEmpty()) {
            showDefaultNoData();
        } else {
            hideNoData();
        }
        if (mDatas != null && mDatas.size() > 0) {
            if (mAdapter != null) {
                mAdapter.addData(mDatas);
            } else {
                mAdapter = new XListViewAdapter(adapterLayoutId(), null);
                mXListView.setAdapter(mAdapter);
                //添加数据
                mAdapter.addData(mDatas);
            }

        }
        setOnLoading(false);
        // On the first load only the waiting dialog is closed; later loads stop the refresh and
        // load-more spinners and stamp the refresh time.
        if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            onLoadUI();
        }
        // Passes the subclass's flag to the list; a subclass sets it with setLoadAllData before
        // calling addDataToAdapter.
        mXListView.setLoadedAllData(isLoadAllData());
        hideWaiting();
    }

    /**
     * 加载刷新等显示
     */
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
        // Pending delayed pulls are removed before the request handler is released.
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        mRequestThreadHandler.release();
    }

    private class AsyncDataHandler implements DataRequestThreadHandler.AsyncDataHandler<List<T>> {

        @Override
        public void onPreExecute() {
            setOnLoading(true);
        }

        @Override
        public List<T> execute() {
            // A refresh restarts at page 1; a load-more pre-increments, so the pages run 1, 2, 3
            // and so on.
            if (isOnRefresh()) {
                mCurrPage = 1;
                loadDataAsync(mCurrPage, mPageSize);
            } else {
                loadDataAsync(++mCurrPage, mPageSize);
            }
            // Returns null and onPostExecute ignores the result; data arrives only through
            // addDataToAdapter.
            return null;
        }

        @Override
        public void onPostExecute(List<T> tList) {

        }
    }


    public class XListViewAdapter extends CommonAdapter<T> {

        public XListViewAdapter(int itemLayoutResId, List<T> mData) {
            super(mXListView, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, T t, boolean isScrolling) {
            fillAdapterData(mHolder, t, isScrolling);
        }

    }
     private Runnable mRefreshTask = new Runnable() {

        @Override
        public void run() {
            // Skipped while a load is in progress, that is, between onPreExecute and addToAdapter.
            if (isOnLoading()) {
                return;
            }
            setOnRefresh(true);
            // A refresh clears the all-data flag, so paging can continue past the old last page.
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
            // A load-more leaves isLoadAllData as it was.
            setOnRefresh(false);
            onLoadData();
        }
    };

}
