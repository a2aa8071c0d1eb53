/*
 * Runs a paged, pull-to-refresh list with swipe menus: subclasses supply layouts, row binding,
 * menus and a loadDataAsync that fetches one page. setData builds the adapter and starts the first
 * load, and pull gestures post delayed tasks that call loadData, which hands an AsyncDataHandler
 * to DataRequestThreadHandler. That handler marks the list as loading and calls loadDataAsync with
 * a page number but returns no rows itself. The subclass delivers rows through addDataToAdapter,
 * which posts to the main thread to fill the adapter, clear the loading flag and close the
 * waiting, refresh or load-more indicators.
 */
package com.velvatra.common.base;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.async.DataRequestThreadHandler;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenuCreator;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.SwipeMenuXListView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeListViewActivity<T> extends BaseTitleActivity implements SwipeMenuXListView.IXListViewListener,
        AdapterView.OnItemClickListener, SwipeMenuXListView.OnMenuItemClickListener {
    private SwipeMenuXListView mSwipeXListView;
    private SwipeXListViewAdapter mAdapter;
    /**
     * True when the next load replaces the list and restarts at page 1; false when it appends the
     * next page.
     */
    private boolean isOnRefresh = true;
    /**
     * Set only by setData; while true, the end of a load hides the initial waiting view instead of
     * stopping the list's refresh and load-more indicators.
     */
    private boolean isOnFirstLoad;
    /**
     * Set in onPreExecute and cleared only in addToAdapter, so while it stays true the delayed
     * refresh and load-more tasks skip loading; a subclass that never calls addDataToAdapter after
     * a load leaves it set.
     */
    private boolean isOnLoading = false;
    private Handler mHandler;//使用此handle以保持UI的顺序
    /**
     * Last requested page; execute resets it to 1 on refresh and pre-increments it on load-more,
     * so pages run 1, 2, 3 until the next refresh.
     */
    private int mCurrPage = 1;
    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();
    private int mPageSize = 10;

    @Override
    public int centerLayoutId() {
        return R.layout.layout_swipe_xlistview;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mSwipeXListView = (SwipeMenuXListView) findViewById(R.id.xlistView);

        //是否启用上拉加载更多
        mSwipeXListView.setPullLoadEnable(enablePullLoad());
        //是否启用下拉刷新
        mSwipeXListView.setPullRefreshEnable(enablePullRefresh());
        //创建滑动菜单
        mSwipeXListView.setMenuCreator(createSwipeMenu());

        hideRight();
    }

    @Override
    public void initParams() {
        // Created here because BaseTitleActivity calls initParams before setData, and both the
        // delayed tasks and addDataToAdapter post through this handler.
        mHandler = new Handler(getMainLooper());
    }

    @Override
    public void setData() {
        //实例化适配器
        if(adapterLayoutId() != 0){
            mAdapter = new SwipeXListViewAdapter(adapterLayoutId(), null);
        }else{
            mAdapter = new SwipeXListViewAdapter(adapterLayoutIds(), null);
        }

        mSwipeXListView.setAdapter(mAdapter);
        // The first load runs in refresh mode, so execute requests page 1 and addToAdapter treats
        // an empty result as no data.
        isOnFirstLoad = true;
        setOnRefresh(true);
        showWaiting(null);
        showNoData("");
        loadData();
    }

    @Override
    public void setListener() {
        mSwipeXListView.setXListViewListener(this);
        mSwipeXListView.setOnItemClickListener(this);
        mSwipeXListView.setOnMenuItemClickListener(this);
    }

    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {

    }

    @Override
    public void onOtherClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fast repeated taps are dropped so one item is not opened twice.
        if(BtnClickUtils.isFastDoubleClick()){
            return;
        }

        // A position with no data object gives null and is ignored; any other object is cast to T
        // without a check.
        Object obj = parent.getItemAtPosition(position);
        if(obj != null){
            onItemClick((T)obj);
        }


    }

    @Override
    public void onRefresh() {
        // The refresh is deferred by 2000 ms; onDestroy removes this task if it is still pending.
        mHandler.postDelayed(mRefreshTask, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(mLoadMoreTask, 2000);
    }

    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            // A load already in flight cancels this refresh: only the pull-down header is closed.
            if (isOnLoading()) {
                mSwipeXListView.stopRefresh();
                return;
            }
            setOnRefresh(true);
            loadData();
        }
    };

    private Runnable mLoadMoreTask = new Runnable() {
        @Override
        public void run() {
            // While a load is in flight this load-more is dropped and the page counter stays
            // unchanged.
            if (isOnLoading()) {
                return;
            }
            setOnRefresh(false);
            loadData();
        }
    };

    private void loadData() {
        // When showNetError() reports true no request is sent, and the waiting view or list
        // indicators are closed here instead of in addToAdapter.
        if(showNetError()){
            if (isOnFirstLoad) {
                isOnFirstLoad = false;
                hideWaiting();
            } else {
                onLoad();
            }
            return;
        }
        mRequestThreadHandler.request(256, new AsyncDataHandler());
    }

    /**
     * 异步加载数据的回调方法
     *
     * @param page     加载第几页
     * @param pageSize 每页加载多少条
     */
    public abstract void loadDataAsync(int page, int pageSize);


    /**
     * 往列表adapter中添加数据
     */
    public void addDataToAdapter(final List<T> mDatas) {
        // Posting to the main-looper handler lets loadDataAsync call this from any thread and
        // applies adapter updates in the order they were posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }


    private void addToAdapter(List<T> mDatas) {
        // Refresh mode drops every old row before the new page is added; load-more appends.
        if (isOnRefresh()) {
            mAdapter.getAllData().clear();
        }

        if(mDatas == null){
            mDatas = new ArrayList<>();
        }

        // The no-data view appears only when the list is being replaced or first filled with
        // nothing; an empty load-more page keeps the existing rows and hides that view.
        if ((isOnRefresh() || isOnFirstLoad) && mDatas.isEmpty()) {
            showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
        } else {
            hideNoData();
        }
        mAdapter.addData(mDatas);
        setOnLoading(false);

        if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            onLoad();
        }
    }

    private void onLoad() {
        mSwipeXListView.setRefreshTime("刚刚");
        mSwipeXListView.stopRefresh();
        mSwipeXListView.stopLoadMore();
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

    /**
     * 是否需要启用下拉刷新
     */
    public abstract boolean enablePullRefresh();

    /**
     * 是否需要启用上拉加载
     */
    public abstract boolean enablePullLoad();

    /**
     * 设置每页加载的数据量的大小
     */
    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public abstract void fillAdapterData(ViewHolder holder, T item, boolean isScrolling);


    public abstract void onItemClick(T item);

    public abstract int adapterLayoutId();

    public abstract int[] adapterLayoutIds();

    public abstract int adapterItemViewType(int position);

    public abstract SwipeMenuCreator createSwipeMenu();

    public SwipeXListViewAdapter getAdapter(){
        return mAdapter;
    }


    private class AsyncDataHandler implements DataRequestThreadHandler.AsyncDataHandler<List<T>>{

        @Override
        public void onPreExecute() {
            setOnLoading(true);
        }

        @Override
        public List<T> execute() {
            if (isOnRefresh()) {
                // The assignment inside the call resets the counter to 1 for a refresh, while
                // ++mCurrPage advances it before the call, e.g. 1 becomes 2 on the first
                // load-more.
                loadDataAsync(mCurrPage = 1, mPageSize);
            } else {
                loadDataAsync(++mCurrPage, mPageSize);
            }
            // onPostExecute ignores this null result; rows come back only through
            // addDataToAdapter.
            return null;
        }

        @Override
        public void onPostExecute(List<T> data) {

        }
    }

    public class SwipeXListViewAdapter extends CommonAdapter<T> {

        public SwipeXListViewAdapter(int layoutId, List<T> datas) {
            super(mSwipeXListView, layoutId, datas);
        }

        public SwipeXListViewAdapter(int[] layoutIds, List<T> datas) {
            super(mSwipeXListView, layoutIds, datas);
        }

        @Override
        public int getItemViewType(int position) {
            // layoutIds comes from CommonAdapter; when it is null the base view type is used,
            // otherwise the subclass maps each position to a type.
            if(layoutIds == null){
                return super.getItemViewType(position);
            }
            return adapterItemViewType(position);
        }

        @Override
        public void convert(ViewHolder mHolder, T item, boolean isScrolling) {
            fillAdapterData(mHolder, item, isScrolling);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending delayed tasks are removed so no load starts after destroy, and then the request
        // handler is released.
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        mRequestThreadHandler.release();
    }
}
