/*
 * Runs a paged list screen on an XListView with pull-to-refresh and pull-to-load-more, leaving row
 * binding, item clicks and the fetch itself to subclasses. setData builds the adapter and calls
 * loadData, which hands an AsyncDataHandler to DataRequestThreadHandler; its execute step picks
 * the page number and calls loadDataAsync. The subclass delivers rows through addDataToAdapter.
 * That method posts to the main-thread Handler so addToAdapter can clear or append rows, toggle
 * the no-data view and stop the pull headers. The flags isOnRefresh, isOnLoading, isLoadAllData
 * and isOnFirstLoad carry state between these steps, and pull gestures reach loadData only through
 * tasks posted 2000 ms later.
 */
package com.velvatra.common.base;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.async.DataRequestThreadHandler;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.widget.CommonMenuItem;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.XListView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseXListViewActivity<T> extends BaseTitleActivity
        implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * isOnRefresh chooses page 1 and a cleared list over the next page; isOnLoading lasts from
     * onPreExecute until addToAdapter; isLoadAllData is passed to the list footer after each
     * delivery.
     */
    private boolean isOnRefresh = true;
    private boolean isOnLoading = false;
    private boolean isLoadAllData = false;

    /**
     * 1-based page number. execute sets it to 1 on refresh and adds 1 for each load-more, so with
     * the default size of 10 the first load asks for page 1, two load-mores ask for pages 2 and 3,
     * and a refresh goes back to 1.
     */
    public int mCurrPage = 1;
    public int mPageSize = 10;
    // 更新数据
    private Handler mHandler;
    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();
    /**
     * Public field: onRefresh and onLoadMore ignore the gesture when code equals 1 while this is
     * true; this class itself only ever sets it to true.
     */
    public boolean isRequestData = false;
    //请求状态码
    public int code = 0;

    private CommonMenuItem mSharedFilesContainer;
    private ImageView imageView;
    private TextView textView;
    private TextView mNoDataTv;
    private TextView mGoTv;
    public XListView mXListView;
    public LinearLayout layout_2;

    public LinearLayout layout2;
    public LinearLayout addViewLayout;
    private XListViewAdapter mAdapter;


    @Override
    public int centerLayoutId() {
        return R.layout.layout_xlistview;
    }

    @Override
    public void onCenterViewCreated(View centerView) {
        mXListView = (XListView) findViewById(R.id.xlistView);
        mSharedFilesContainer = (CommonMenuItem) findViewById(R.id.shared_files_container);
        layout_2 = (LinearLayout) findViewById(R.id.background_ll);
        layout2 = (LinearLayout) findViewById(R.id.background_ll_2);
        addViewLayout = (LinearLayout) findViewById(R.id.layout_add_view);
        textView = (TextView) findViewById(R.id.background_tv);
        imageView = (ImageView) findViewById(R.id.background_iv);
        mNoDataTv = (TextView) findViewById(R.id.tv_no_data);
        mGoTv = (TextView) findViewById(R.id.tv_no_go);

        // Both pull directions are fixed once from the subclass answers, when the view is created.
        mXListView.setPullLoadEnable(enablePullLoad());
        mXListView.setPullRefreshEnable(enablePullRefresh());
        hideRight();
        initWidget();
    }

    public void initWidget() {

    }


    @Override
    public void initParams() {
        // Posting through this main-looper Handler lets addDataToAdapter be called from any
        // thread; it has to exist before any delivery or pull gesture.
        mHandler = new Handler(getMainLooper());
    }

    @Override
    public void setData() {
        // The adapter starts with no data; isOnFirstLoad makes the first delivery hide the waiting
        // dialog shown below instead of stopping the pull headers.
        mAdapter = new XListViewAdapter(adapterLayoutId(), null);
        mXListView.setAdapter(mAdapter);
        isOnFirstLoad = true;
        setOnRefresh(true);
        setLoadAllData(false);
        showWaiting(null, true);
        loadData();
    }

    @Override
    public void setListener() {
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        // 退出界面
        this.finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 防止快速点击
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        // 这里要注意，有header，默认从1开始
        T data = (T) parent.getItemAtPosition(position);
        // getItemAtPosition counts list headers, so position includes them, and header or footer
        // rows can yield null, which is skipped; onItemClickPosition receives that raw position.
        if (data != null) {
            onItemClick(data);
            onItemClickPosition(data, position);
        }

    }

    public void onItemClickPosition(T data, int position) {

    }

    public abstract int adapterLayoutId();

    public abstract boolean enablePullLoad();

    public abstract boolean enablePullRefresh();

    public abstract void fillAdapterData(ViewHolder holder, T item, boolean isScrolling);

    /**
     * @description: 点击item处理
     */
    public abstract void onItemClick(T data);


    ///////////////////////////////////////////////////////////////////////////
    // 常用方法
    ///////////////////////////////////////////////////////////////////////////

    /**
     * @description: 显示layout_2背景和对应的图片和文本
     */
    public void showBackgroud(int drawable, String s) {
        layout_2.setVisibility(View.VISIBLE);
        mXListView.setVisibility(View.GONE);
        textView.setText(s);
        imageView.setBackgroundResource(drawable);
    }

    /**
     * @description: 隐藏layout_2背景
     */
    public void hideBackground() {
        layout_2.setVisibility(View.GONE);
        mXListView.setVisibility(View.VISIBLE);
    }

    /**
     * @description: 隐藏layout2背景
     */
    public void hideBackground2() {
        layout2.setVisibility(View.GONE);
        mXListView.setVisibility(View.VISIBLE);
    }

    /**
     * @description: 显示layout2背景
     */
    public void showBackgroud2(String s, String goTv, int helpResId, View.OnClickListener listener) {
        hideNoData();
        layout2.setVisibility(View.VISIBLE);
        mXListView.setVisibility(View.GONE);
        Drawable drawable = getResources().getDrawable(helpResId);
        // setCompoundDrawables draws nothing without bounds, so the bounds are first set to the
        // drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mNoDataTv.setCompoundDrawables(null, drawable, null, null);
        mNoDataTv.setCompoundDrawablePadding(10);
        mNoDataTv.setText(s);
        mGoTv.setText(goTv);
        // Only the student client gets the green background on the go button; other clients keep
        // the layout's default.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            mGoTv.setBackgroundResource(R.color.student_style_green);
        }
        mGoTv.setOnClickListener(listener);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 上拉刷新、下拉加载更多
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onRefresh() {

        // A refused refresh still stops the header so the spinner does not stay on; otherwise the
        // actual reload runs 2000 ms later in mRefreshTask.
        if (code == 1 && isRequestData) {
            mXListView.stopRefresh();
            return;
        }
        isRequestData = true;
        mHandler.postDelayed(mRefreshTask, 2000);

    }

    @Override
    public void onLoadMore() {

        // Unlike onRefresh, a refused load-more does not stop the footer.
        if (code == 1 && isRequestData) {
            return;
        }
        isRequestData = true;
        mHandler.postDelayed(mLoadMoreTask, 2000);
    }

    private Runnable mRefreshTask = new Runnable() {

        @Override
        public void run() {
            // A fetch that is still running blocks a new one; the header is stopped so the pull
            // ends without a reload.
            if (isOnLoading()) {
                mXListView.stopRefresh();
                return;
            }
            setOnRefresh(true);
            setLoadAllData(false);
            loadData();
            // Shows the list again in case a background view had hidden it.
            mXListView.setVisibility(View.VISIBLE);
        }
    };

    private Runnable mLoadMoreTask = new Runnable() {
        @Override
        public void run() {
            if (isOnLoading()) {
                return;
            }
            // isLoadAllData is left unchanged here, so a list already marked complete stays
            // marked.
            setOnRefresh(false);
            loadData();
        }
    };

    public void setmSharedFilesContainerVisible() {
        mSharedFilesContainer.setMenuRightVisibility(false);
        mSharedFilesContainer.setEnabled(false);
        mSharedFilesContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Every path to a fetch ends here; the flags set by the caller decide in execute whether page
     * 1 or the next page is requested.
     */
    public void loadData() {

        // When showNetError() returns true, nothing is requested; the waiting dialog is hidden and
        // the pull headers are stopped.
        isRequestData = true;
        if (showNetError()) {
            hideWaiting();
            mXListView.stopRefresh();
            mXListView.stopLoadMore();
            return;
        }
        // 加载数据
        mRequestThreadHandler.request(256, new AsyncDataHandler());
    }

    /**
     * Has to be called after each loadDataAsync, even with null or an empty list, because only
     * addToAdapter clears isOnLoading; until then mRefreshTask and mLoadMoreTask return without
     * loading.
     */
    public void addDataToAdapter(final List<T> mDatas) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }

    private boolean isOnFirstLoad;

    /**
     * @description: 向Adpater中添加数据
     */
    private void addToAdapter(List<T> mDatas) {
        // On refresh the old rows are removed before the new ones are added, so the list then
        // holds only page 1.
        if (isOnRefresh()) {
            if (mAdapter != null && mAdapter.getAllData() != null) {
                mAdapter.getAllData().clear();
                mAdapter.notifyDataSetChanged();
            }
        }

        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        // The no-data view is decided only on refresh or first load, and is skipped when either
        // background layout is already shown. For example, a refresh returning 0 rows clears the
        // list and shows the no-data message, while an empty load-more page just hides it and
        // keeps the earlier rows.
        if ((isOnRefresh() || isOnFirstLoad)) {
            // 加载的数据为空时，显示空数据界面
            if (mDatas.isEmpty()) {
                // 没有显示背景时
                if (layout_2.getVisibility() != View.VISIBLE && layout2.getVisibility() != View.VISIBLE) {
                    showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
                }
            } else {
                hideNoData();
            }
        } else {
            hideNoData();
        }

        if (mDatas.size() > 0) {
            mAdapter.addData(mDatas);
        }

        // 加载数据结束
        setOnLoading(false);
        // The first delivery hides the dialog from setData; later ones stop the header and footer
        // through onLoad instead.
        if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            onLoad();
        }

        // setLoadAllData(true) has to be called before the last page is delivered for the footer
        // to show that all data is loaded.
        mXListView.setLoadedAllData(isLoadAllData());
    }

    private void onLoad() {
        // Stops both header and footer, since the same path ends either a refresh or a load-more.
        mXListView.setRefreshTime("刚刚");
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    /**
     * @description: 是否在刷新过程中
     */
    public boolean isOnRefresh() {
        return isOnRefresh;
    }

    public void setOnRefresh(boolean isOnRefresh) {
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

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public XListViewAdapter getAdapter() {
        return mAdapter;
    }

    public XListView getListView() {
        return mXListView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tasks keeps a delayed reload from running after the screen is gone;
        // the request handler is released last.
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        mRequestThreadHandler.release();
    }

    public LinearLayout getAddViewLayout() {
        return addViewLayout;
    }

    public void setAddViewLayout(LinearLayout addViewLayout) {
        this.addViewLayout = addViewLayout;
    }

    @Override
    public void tryLoadDataAgin() {
        // Reuses the current isOnRefresh flag, so a retry repeats the same kind of fetch.
        loadData();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 异步访问数据实现类
    ///////////////////////////////////////////////////////////////////////////
    private class AsyncDataHandler implements DataRequestThreadHandler.AsyncDataHandler<List<T>> {

        @Override
        public void onPreExecute() {
            // 正在加载
            setOnLoading(true);
        }

        @Override
        public List<T> execute() {
            // Runs on whatever thread DataRequestThreadHandler uses; mCurrPage is updated before
            // loadDataAsync is called, even if that fetch later fails.
            if (isOnRefresh()) {
                mCurrPage = 1;
                loadDataAsync(mCurrPage, mPageSize);
            } else {
                mCurrPage += 1;
                loadDataAsync(mCurrPage, mPageSize);
            }

            // Returning null leaves onPostExecute with nothing to do; rows arrive through
            // addDataToAdapter.
            return null;
        }

        @Override
        public void onPostExecute(List<T> result) {

        }
    }

    public abstract void loadDataAsync(int mCurrPage, int mPageSize);

    ///////////////////////////////////////////////////////////////////////////
    // Adapter
    ///////////////////////////////////////////////////////////////////////////
    public class XListViewAdapter extends CommonAdapter<T> {

        public XListViewAdapter(int itemLayoutResId, List<T> mData) {
            // Passes the list view and row layout to CommonAdapter; convert binds each row by
            // delegating to fillAdapterData.
            super(mXListView, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, T item, boolean isScrolling) {
            fillAdapterData(mHolder, item, isScrolling);
        }
    }

    public void setCurrPage(int currPage) {
        this.mCurrPage = currPage;
    }

    public int getmCurrPage() {
        return mCurrPage;
    }
}
