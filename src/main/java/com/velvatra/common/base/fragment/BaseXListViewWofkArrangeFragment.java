/*
 * Base fragment for a paged pull-to-refresh XListView of type T that shows its own no-data layout
 * in place of the list. The layout's views are found in initWidget, and then the subclass hook
 * initListViewHeadWidget runs. A refresh or load-more gesture posts a delayed task on a
 * main-looper Handler, which sets the page and asks DataRequestThreadHandler to run the subclass's
 * loadDataAsync. The subclass returns rows through addDataToAdapter, which posts them to the main
 * thread. There the flags isOnRefresh, isOnFirstLoad and isOnLoading decide whether rows replace
 * or extend the list and whether the list or the no-data layout is visible. The page number and
 * the no-data text are also open to subclasses through accessors.
 */
package com.velvatra.common.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.async.DataRequestThreadHandler;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.XListView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseXListViewWofkArrangeFragment<T> extends BaseDataFragment implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView mXListView;

    /**
     * True means the next result replaces the list and resets the page to 1; false appends it as
     * the next page.
     */
    private boolean isOnRefresh = true;// 当前是否刷新状态

    /**
     * Raised in onPreExecute and lowered in addToAdapter; while it is set, the delayed tasks do
     * not start a second request.
     */
    private boolean isOnLoading = false;

    private boolean isOnFirstLoad;// 第一次进入此界面

    /**
     * Forwarded to setLoadedAllData after each result; loadData and a refresh reset it, and only
     * setLoadAllData sets it true.
     */
    private boolean isLoadAllData = false;

    /**
     * Example: a refresh sets it to 1, then each load more increments it before fetching, giving
     * 2, then 3. setmCurrPage can change it between requests.
     */
    private int mCurrPage = 1; // 当前页号

    private int mPageSize = 10; // 分页的大小

    private XListViewAdapter mAdapter;

    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();

    private Handler mHandler;
    private TextView xlistView_nodata_tv;
    private LinearLayout listView_nodata_ll;

    @Override
    public int initLayoutId() {
        return R.layout.layout_xlistview_workarrange;
    }

    @Override
    protected void initWidget(View parentView, Bundle savedInstanceState) {
        mXListView = (XListView) parentView.findViewById(R.id.xlistView);
        mXListView.setPullLoadEnable(enablePullLoad());
        mXListView.setPullRefreshEnable(enablePullRefresh());
        // These two views and mXListView must all exist in the layout, because addToAdapter and
        // the accessors use them without null checks.
        listView_nodata_ll= (LinearLayout) parentView.findViewById(R.id.listView_nodata_ll);
        xlistView_nodata_tv= (TextView) parentView.findViewById(R.id.xlistView_nodata_tv);
        // Runs last, so the subclass sees mXListView and both no-data views already assigned.
        initListViewHeadWidget(parentView,savedInstanceState);
    }

    /**
     * 设置XlistView 头部数据，提供子列表重写
     * @param parentView
     * @param savedInstanceState
     */
    protected abstract void initListViewHeadWidget(View parentView, Bundle savedInstanceState);

    public void setLoadEnable(boolean flag) {
        mXListView.setPullLoadEnable(flag);
        mXListView.setPullRefreshEnable(flag);
    }

    @Override
    protected void initParams() {
        // A main-looper Handler keeps addToAdapter on the UI thread whichever thread calls
        // addDataToAdapter; getContext() must be non-null here.
        mHandler = new Handler(getContext().getMainLooper());
    }

    @Override
    protected void setListener() {
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        // XListViewAdapter reads mXListView, so initWidget must have run before this; a fresh
        // adapter with null data discards any earlier rows.
        mAdapter = new XListViewAdapter(adapterLayoutId(), null);
        mXListView.setAdapter(mAdapter);

        isOnFirstLoad = true;
        setOnRefresh(true);
        setLoadAllData(false);
        onLoadData();
    }

    /**
     * 加载数据
     */
    private void onLoadData() {

        if (isOnFirstLoad) {
            // Only the first load shows the waiting indicator.
            showWaiting(null, true);
        }
        // When showNetError reports a problem, no request is made and both pull animations are
        // stopped.
        if (showNetError()) {
            hideWaiting();
            mXListView.stopRefresh();
            mXListView.stopLoadMore();
            return;
        }
        mRequestThreadHandler.request(512, new AsyncDataHandler());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unchecked cast; positions whose item is null are skipped.
        T data = (T) parent.getItemAtPosition(position);
        if (data != null) {
            onItemClick(data);
        }
    }

    @Override
    public void onRefresh() {
        // The early return applies only when code is 1 and isRequestData is true; it returns
        // without calling stopRefresh. This class sets isRequestData to true and never clears it.
        if(code==1&&isRequestData){
            return;
        }
        isRequestData=true;
        // The request starts 2000 ms later; onDestroy removes this task if it is still pending.
        mHandler.postDelayed(mRefreshTask, 2000);
    }

    @Override
    public void onLoadMore() {
        if(code==1&&isRequestData){
            return;
        }
        isRequestData=true;
        mHandler.postDelayed(mLoadMoreTask, 2000);
    }

    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            // A request is in flight, so the header is stopped and that request's result will
            // still be merged.
            if (isOnLoading()) {
                mXListView.stopRefresh();
                return;
            }
            setOnRefresh(true);
            setLoadAllData(false);
            // reload data
            onLoadData();
        }
    };

    private Runnable mLoadMoreTask = new Runnable() {
        @Override
        public void run() {
            if (isOnLoading()) {
                return;
            }
            // isLoadAllData keeps its value, so the end-of-data state carries over to the next
            // page.
            setOnRefresh(false);
            // reload data
            onLoadData();
        }
    };


    public void addDataToAdapter(final List<T> mDatas) {
        // Posting moves the merge onto the main thread, in the order the results were posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }

    /**
     * 添加数据到Adapter中
     *
     * @param mDatas
     */
    private void addToAdapter(List<T> mDatas) {
        // 清空原始数据
        if (isOnRefresh() && mAdapter != null) {
            // On a refresh the old rows are dropped before the new page is added.
            mAdapter.getAllData().clear();
        }

        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        //如果包括刷新和第一次进入，当前数据为空，提示没有匹配的数据
        if ((isOnRefresh() || isOnFirstLoad) && mDatas.isEmpty()) {
            // On a refresh or first load with no rows, the list itself becomes GONE and the
            // no-data layout takes its place; any non-empty result, or an empty load more, shows
            // the list again.
            listView_nodata_ll.setVisibility(View.VISIBLE);
            mXListView.setVisibility(View.GONE);
        } else {
            listView_nodata_ll.setVisibility(View.GONE);
            mXListView.setVisibility(View.VISIBLE);
        }


        if (mDatas != null && mDatas.size() > 0) {
            if (mAdapter != null) {
                mAdapter.addData(mDatas);
            } else {
                // Covers a result that arrives while mAdapter is still null.
                mAdapter = new XListViewAdapter(adapterLayoutId(), null);
                mXListView.setAdapter(mAdapter);
                mAdapter.addData(mDatas);
            }
        }

        setOnLoading(false);
        // The first result only ends the waiting indicator; later results also stamp the refresh
        // time and stop both pull animations.
        if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            onLoadUI();
        }
        mXListView.setLoadedAllData(isLoadAllData());
        hideWaiting();
    }

    private void onLoadUI() {
        mXListView.setRefreshTime("刚刚");
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    private class AsyncDataHandler implements DataRequestThreadHandler.AsyncDataHandler<List<T>> {

        @Override
        public void onPreExecute() {
            setOnLoading(true);
        }

        @Override
        public List<T> execute() {
            if (isOnRefresh()) {
                // A refresh resets to page 1; a load more increments mCurrPage before calling the
                // subclass.
                mCurrPage = 1;
                //加载数据
                loadDataAsync(mCurrPage, mPageSize);
            } else {
                mCurrPage++;
                loadDataAsync(mCurrPage, mPageSize);
            }
            // onPostExecute ignores this null.
            return null;
        }

        @Override
        public void onPostExecute(List<T> result) {
            //结果由接口回调返回至addDataToAdapter函数
        }
    }

    public XListView getListView() {
        return mXListView;
    }
    public TextView getXlistView_nodata_tv() {
        return xlistView_nodata_tv;
    }

    /**
     * Changes only the text; addToAdapter decides whether the no-data layout is visible.
     */
    public void setXlistView_nodata_Show(String applyNoStr) {
        xlistView_nodata_tv.setText(applyNoStr);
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

    public int getmCurrPage() {
        return mCurrPage;
    }

    /**
     * Lets a subclass move the page counter; the next load more requests this value plus one.
     */
    public void setmCurrPage(int mCurrPage) {
        this.mCurrPage = mCurrPage;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public XListViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 子类实现判断是否开启 分页数据 功能
     */
    public abstract boolean enablePullLoad();

    /**
     * 子类实现判断是否开启 下拉刷新  功能
     */
    public abstract boolean enablePullRefresh();

    /**
     * 子类实现实例化 Adapter 的 layout Id
     */
    public abstract int adapterLayoutId();

    /**
     * 子类实现Adapter数据填充
     *
     * @param holder
     * @param t
     */
    public abstract void fillAdapterData(ViewHolder holder, T t, boolean isScrolling);

    /**
     * 子类异步获取数据
     *
     * @param currPage - 当前页数
     * @param pageSize - 当前页数的大小
     */
    public abstract void loadDataAsync(int currPage, int pageSize);

    public abstract void onItemClick(T t);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending delayed tasks keeps a late gesture from starting a load after the
        // fragment is destroyed.
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        mRequestThreadHandler.release();
    }

    public class XListViewAdapter extends CommonAdapter<T> {

        public XListViewAdapter(int itemLayoutResId, List<T> datas) {
            // Binds to mXListView, which must already be assigned.
            super(mXListView, itemLayoutResId, datas);
        }

        @Override
        public void convert(ViewHolder holder, T t, boolean isScrolling) {
            fillAdapterData(holder, t, isScrolling);
        }
    }

    @Override
    public void tryLoadDataAgin() {
        // Reloads with the current flags; unlike loadData, it does not reset isOnRefresh or
        // isOnFirstLoad.
        onLoadData();
    }
    /**
     * Public; onRefresh and onLoadMore read it together with code to decide whether to skip a new
     * request.
     */
    public boolean isRequestData=false;
    public int code=0;

}
