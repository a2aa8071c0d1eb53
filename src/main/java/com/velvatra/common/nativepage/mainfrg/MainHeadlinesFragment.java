/*
 * Shows a paged list of headline news in an XListView and opens a detail screen when an item is
 * tapped. A load starts either directly through RESTUtil's task executor or through
 * DataRequestThreadHandler, whose AsyncDataHandler picks the page number and calls loadDataAsync;
 * both paths reach reqHeadlinesList, which needs a cached LoginResp for its access token. Received
 * rows are numbered and handed to addDataToAdapter, which posts to a main-looper Handler so
 * addToAdapter can replace or append rows, toggle the empty view and stop the pull animations. The
 * refresh, loading and all-loaded flags, the current page and the server total are fields shared
 * by these steps, so a refresh must set isOnRefresh before its request and a load-more must clear
 * it.
 */
package com.velvatra.common.nativepage.mainfrg;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.base.fragment.async.DataRequestThreadHandler;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.NewsInfo;
import com.velvatra.common.nativepage.headlines.HeadlinesDetailsActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.XListView;
import com.zenvotra.veducloud.R;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 新闻头条
 */
public class MainHeadlinesFragment extends BaseDataFragment implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener{
    /**
     * Holds the rows of the last non-empty page received; empty or failed responses do not clear
     * it, so the visibility checks after a response still see that earlier page.
     */
    private List<NewsInfo> listData = new ArrayList<>();
    /**
     * Running sequence number written into each item with setXuHao; it continues across pages and
     * is reset to 0 only when a refresh response arrives, so page 2 of size 20 is numbered 21 to
     * 40.
     */
    private int listIndex = 0;
    private TextView list_nodata_tv;
    private Handler mHandler;
    private XListViewAdapter listViewAdapter;
    private XListView mXListView;
    /**
     * True when the next response should replace the list instead of appending; loadData,
     * refreshFrgData and mRefreshTask set it, mLoadMoreTask clears it.
     */
    private boolean isOnRefresh = true;
    /**
     * Marks the first load, so the waiting view is shown before it and hidden after it without
     * stopping the pull animations.
     */
    private boolean isOnFirstLoad;
    /**
     * Set in AsyncDataHandler.onPreExecute and cleared in addToAdapter; the delayed pull tasks
     * skip their work while it is true.
     */
    private boolean isOnLoading = false;
    /**
     * Passed to the list after each update so it can stop offering load-more once the server total
     * is reached.
     */
    private boolean isLoadAllData = false;
    private int mCurrPage = 1;
    private int mPageSize = 20;
    /**
     * Total row count from the last successful response; loadDataAsync compares it with the rows
     * on earlier pages before requesting.
     */
    private int mTotal;
    private LinearLayout list_nodata_layout;
    private Dialog loadingDialog;
    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();

    /**
     * Set by every pull gesture; while code is 1 and this is true, further pulls are ignored.
     */
    public boolean isRequestData = false;

    /**
     * Only the value 1 has an effect, enabling the pull guard in onRefresh and onLoadMore.
     */
    public int code = 0;


    @Override
    protected int initLayoutId() {
        return R.layout.layout_xlistview_nodatalayout;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        mXListView = (XListView) view.findViewById(R.id.xlistView);
        mXListView.setPullLoadEnable(enablePullLoad());
        mXListView.setPullRefreshEnable(enablePullRefresh());
        mXListView.setmIsHeadScoller(false);
        // Shown by refreshFrgData and dismissed when any response or failure comes back.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(getContext(),"正在加载中...",false);

        //暂无数据时
        list_nodata_layout = (LinearLayout) view.findViewById(R.id.list_nodata_layout);
        // Forces the empty-state panel to 300dp high and full width so the message keeps a fixed
        // size.
        LinearLayout.LayoutParams linLayoutP = (LinearLayout.LayoutParams) list_nodata_layout.getLayoutParams();
        linLayoutP.height = DensityUtil.dip2px(getActivity(),300);
        linLayoutP.width = LinearLayout.LayoutParams.MATCH_PARENT;
        list_nodata_layout.setLayoutParams(linLayoutP);
        list_nodata_tv = view.findViewById(R.id.list_nodata_tv);
        list_nodata_tv.setText("暂时还没有头条内容");

        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_HEADLINES.name(),UMengDataDistribution.ES_MAIN_HEADLINES.value());

    }

    /**
     * Turns pull-to-refresh and load-more on or off together, overriding the defaults from
     * enablePullRefresh and enablePullLoad.
     */
    public void setLoadEnable(boolean enable) {
        mXListView.setPullLoadEnable(enable);
        mXListView.setPullRefreshEnable(enable);
    }

    @Override
    protected void initParams() {
        // Bound to the main looper so the updates posted by addDataToAdapter and the delayed pull
        // tasks run on the UI thread whichever thread triggers them; the page-1 request that
        // follows does not set isOnLoading.
        mHandler = new Handler(getContext().getMainLooper());

        //待请求，再更新UI
        RESTUtil.getRest().executeTask(new mGetDataRunnable(1, mPageSize));
    }

    @Override
    protected void setListener() {
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        // A fresh empty adapter replaces any previous one, so a reload starts from no rows.
        listViewAdapter = new XListViewAdapter(adapterLayoutId(), null);
        mXListView.setAdapter(listViewAdapter);
        isOnFirstLoad = true;
        setOnRefresh(true);
        setLoadAllData(false);
        onLoadData();
    }

    /**
     * Shared entry for the first load, the pull tasks and retry: shows the waiting view on the
     * first load only, stops when showNetError reports a problem, and otherwise lets
     * DataRequestThreadHandler run AsyncDataHandler.
     */
    private void onLoadData() {
        if (isOnFirstLoad) {
            showWaiting(null, true);
        }
        if (showNetError()) {
            hideWaiting();
            return;
        }
        mRequestThreadHandler.request(512, new AsyncDataHandler());
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items come from the adapter through the list; a null item is ignored.
        NewsInfo data = (NewsInfo) parent.getItemAtPosition(position);
        if (data != null) {
            onItemClick(data);
        }
    }

    /**
     * Reloads page 1 from scratch for callers outside the pull gestures: visible rows are cleared
     * at once, page and size go back to 1 and 20, and the request goes straight to the executor,
     * so isOnLoading is left unchanged.
     */
    public void refreshFrgData(){
        if(loadingDialog != null && !loadingDialog.isShowing()){
            loadingDialog.show();
        }
        if(getAdapter() != null && getAdapter().getAllData() != null && getAdapter().getAllData().size() > 0){
            getAdapter().getAllData().clear();
            getAdapter().notifyDataSetChanged();
        }
        mCurrPage = 1;
        mPageSize = 20;
        setOnRefresh(true);
        setLoadAllData(false);
        RESTUtil.getRest().executeTask(new mGetDataRunnable(mCurrPage, mPageSize));
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The guard applies only when code is 1; with any other code every pull schedules a task.
        if(code == 1 && isRequestData){
            return;
        }
        isRequestData = true;

        // The task runs 2000 ms later; if a load is still in progress by then, the pull is
        // dropped.
        mHandler.postDelayed(mRefreshTask, 2000);
    }

    /**
     * Replaces the list with page 1: the refresh flag makes AsyncDataHandler reset mCurrPage and
     * makes addToAdapter clear the old rows.
     */
    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (isOnLoading()) {
                return;
            }
            setOnRefresh(true);
            setLoadAllData(false);
            onLoadData();
        }
    };

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        if(code == 1 && isRequestData){
            return;
        }
        isRequestData = true;

        mHandler.postDelayed(mLoadMoreTask, 2000);
    }

    /**
     * Appends the next page: with the refresh flag cleared, AsyncDataHandler increments mCurrPage,
     * and the all-loaded flag is left as it is.
     */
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
     * 加载列表数据
     */
    public void addDataToAdapter(final List<NewsInfo> mDatas){
        // Posting keeps adapter and view changes on the main thread; a null list means no new rows
        // but still ends the loading state.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }


    /**
     * On refresh the old rows are dropped before anything else, so an empty or failed refresh
     * leaves the list empty with the no-data view.
     */
    private void addToAdapter(List<NewsInfo> mDatas) {
        if (isOnRefresh() && listViewAdapter != null) {
            listViewAdapter.getAllData().clear();
            listViewAdapter.notifyDataSetChanged();
        }
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        // The no-data view appears only when a refresh or first load brought nothing; an empty
        // load-more keeps the existing rows and hides it.
        if ((isOnRefresh() || isOnFirstLoad) && mDatas.isEmpty()) {
            showDefaultNoData();
        } else {
            hideNoData();
        }

        if (mDatas != null && mDatas.size() > 0) {
            if (listViewAdapter != null) {
                listViewAdapter.addData(mDatas);
            } else {
                // Creates the adapter lazily if rows arrive before loadData has set one.
                listViewAdapter = new XListViewAdapter(adapterLayoutId(), null);
                mXListView.setAdapter(listViewAdapter);
                listViewAdapter.addData(mDatas);
            }
        }

        // Clearing the flag here, after every outcome, lets the next delayed pull task run.
        setOnLoading(false);

        // The first load ends by hiding the waiting view; later loads stop the pull header and
        // footer through onLoadUI.
        if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            onLoadUI();
        }
        //开启关闭加载更多 下拉刷新
        mXListView.setLoadedAllData(isLoadAllData());
        hideWaiting();

    }

    /**
     * Stamps the refresh time and stops both pull animations so the list accepts new gestures.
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

    /**
     * Changes the size used by later pulls; refreshFrgData resets it to 20.
     */
    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public XListViewAdapter getAdapter() {
        return listViewAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending pull tasks are removed and the request handler released so nothing posts into a
        // destroyed fragment.
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        mRequestThreadHandler.release();
    }

    @Override
    public void tryLoadDataAgin() {
        onLoadData();
    }

    /**
     * Defaults read once in initWidget: pull-to-refresh starts off and load-more starts on.
     */
    public boolean enablePullRefresh() {
        return false;
    }

    public boolean enablePullLoad() {
        return true;
    }

    public int adapterLayoutId() {
        return R.layout.layout_main_news_item;
    }

    /**
     * Ignores rapid repeat taps, then opens HeadlinesDetailsActivity with the title extra and the
     * tapped item under KEY_HEADLINES_ITEM.
     */
    public void onItemClick(NewsInfo item) {
        if (!NoDoubleClickUtils.isDoubleClick()) {
            skipToActivity(HeadlinesDetailsActivity.class, new String[]{"KEY_TITLE"
            }, new String[]{"头条新闻",},"KEY_HEADLINES_ITEM", item);
        }
    }


    /**
     * 异步加载数据
     */
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested; a later page only while the total exceeds the rows on
        // earlier pages. With mTotal 45 and size 20, page 3 (45 > 40) is requested but page 4 (45
        // > 60 fails) is not; it marks all loaded and posts null to end the loading state.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new mGetDataRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    /**
     * 填充列表项
     */
    public void fillAdapterData(final ViewHolder mHolder, NewsInfo item, boolean isScrolling) {

        // A new hierarchy is built on every bind: 1dp rounded corners, the same placeholder for
        // loading and failure, and fit-center scaling.
        SimpleDraweeView imageView = (SimpleDraweeView) mHolder.getView(R.id.news_pic);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(DensityUtil.dip2px(getActivity(), 1));

        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder.build();
        hierarchy.setRoundingParams(roundingParams);
        hierarchy.setPlaceholderImage(R.drawable.ic_list_placeholder_two, ScalingUtils.ScaleType.FIT_CENTER);//设置占位图
        hierarchy.setFailureImage(R.drawable.ic_list_placeholder_two, ScalingUtils.ScaleType.FIT_CENTER);//加载失败显示的占位图
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // The photo URL goes through StringIsNullConvert with a fallback before being set, and the
        // hierarchy is applied afterwards.
        imageView.setImageURI(DataConvertUtils.StringIsNullConvert(item.getPhotoUrl(),"http://"));
        imageView.setHierarchy(hierarchy);


        //新闻标题
        mHolder.setText(R.id.news_title, item.getTitle())
                .setText(R.id.news_date, item.getCreateDateTime())
                .setText(R.id.news_desc, item.getDigest())
                .setText(R.id.news_count, item.getReadCount() + "阅读");
    }


    /**
     * 获取新闻列表
     */
    private void reqHeadlinesList(final int nextPage, final int pageSize) {
        // The cached login supplies the access token for the request.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login no call is made and the list state is reset.
        if (mLoginResp == null) {
            addDataToAdapter(null);
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        // The service takes the token, then the page size, then the page number.
        Call<ListResp<NewsInfo>> mCall = mRestService.getHeadlinesInfo(mLoginResp.getAccessToken(),pageSize,nextPage);
        mCall.enqueue(new retrofit.Callback<ListResp<NewsInfo>>() {
            @Override
            public void onResponse(Response<ListResp<NewsInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<NewsInfo> mListResp = response.body();
                    if (mListResp != null) {
                        // All rows are loaded when the total is below the rows covered up to this
                        // page. With mTotal 45 and size 20, page 2 gives 45 < 40, false; page 3
                        // gives 45 < 60, true.
                        mTotal = mListResp.getTotal();
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        if (mListResp != null && mListResp.getRows() != null && mListResp.getRows().size() > 0) {
                            listData = mListResp.getRows();
                            // On refresh numbering restarts at 1; otherwise it continues from the
                            // previous page.
                            if(isOnRefresh()){
                                listIndex = 0;
                            }
                            for(int i = 0; i < listData.size(); i++){
                                listIndex++;
                                listData.get(i).setXuHao(""+listIndex);
                            }
                            if(listData != null && listData.size() > 0){
                                addDataToAdapter(listData);
                            }else{
                                addDataToAdapter(null);
                            }

                        } else {
                            addDataToAdapter(null);
                        }
                    }else{
                        addDataToAdapter(null);
                    }
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Visibility follows listData, the last non-empty page, not the adapter's
                    // current contents.
                    if (listData != null && listData.size() > 0) {
                        list_nodata_layout.setVisibility(View.GONE);
                        mXListView.setVisibility(View.VISIBLE);
                    } else {
                        list_nodata_layout.setVisibility(View.VISIBLE);
                        mXListView.setVisibility(View.GONE);
                    }

                } else {
                    LogUtils.i("接口获取错误原因："+response.errorBody());
                    // A failed later page steps mCurrPage back so the next load-more asks for the
                    // same page again; a failed page 3 leaves mCurrPage at 2, and the next pull
                    // requests 3.
                    if (nextPage > 1 && mCurrPage == nextPage) {
                        mCurrPage = nextPage - 1;
                    }
                    // Posting null still clears the loading flag and, on a refresh, empties the
                    // list.
                    addDataToAdapter(null);
                    ErrorParseHelper.parseErrorMsg(getContext(),response.errorBody());
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    if (listData != null && listData.size() > 0) {
                        list_nodata_layout.setVisibility(View.GONE);
                        mXListView.setVisibility(View.VISIBLE);
                    } else {
                        list_nodata_layout.setVisibility(View.VISIBLE);
                        mXListView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.i("接口获取错误原因："+throwable.toString());
                LogUtils.e(throwable.getLocalizedMessage());
                if (nextPage > 1 && mCurrPage == nextPage) {
                    mCurrPage = nextPage - 1;
                }
                addDataToAdapter(null);
                // Only refused connections and unknown hosts get a toast and the network-error
                // view; other failures are just logged.
                if (throwable instanceof ConnectException) {
                    ToastManager.getInstance(getContext()).show("服务器连接失败");
                    showNetError();
                } else if (throwable instanceof UnknownHostException) {
                    ToastManager.getInstance(getContext()).show("亲，您的网络有问题额");
                    showNetError();
                }

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (listData != null && listData.size() > 0) {
                    list_nodata_layout.setVisibility(View.GONE);
                    mXListView.setVisibility(View.VISIBLE);
                } else {
                    list_nodata_layout.setVisibility(View.VISIBLE);
                    mXListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Carries the page arguments into RESTUtil's task executor; run only starts the asynchronous
     * call.
     */
    private class mGetDataRunnable implements Runnable{
        private int nextPage;
        private int pageSize;
        public mGetDataRunnable(int nextPage, int pageSize){
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }
        @Override
        public void run() {
            reqHeadlinesList(nextPage,pageSize);
        }
    }


    /**
     * Bridge to DataRequestThreadHandler: onPreExecute marks loading, and execute picks the page
     * and starts loadDataAsync.
     */
    private class AsyncDataHandler implements DataRequestThreadHandler.AsyncDataHandler<List<NewsInfo>> {
        @Override
        public void onPreExecute() {
            setOnLoading(true);
        }

        @Override
        public List<NewsInfo> execute() {
            if (isOnRefresh()) {
                // A refresh resets to page 1. A load-more increments first, so mCurrPage holds
                // the last page asked for, stepped back when that request fails.
                loadDataAsync(mCurrPage = 1, mPageSize);
            } else {
                loadDataAsync(++mCurrPage, mPageSize);
            }
            // Null is returned because rows reach the list through addDataToAdapter, so
            // onPostExecute has nothing to do.
            return null;
        }

        @Override
        public void onPostExecute(List<NewsInfo> result) {
        }
    }


    /**
     * Binds rows through fillAdapterData; it takes mXListView in its constructor, so it must be
     * created after initWidget has found the list.
     */
    public class XListViewAdapter extends CommonAdapter<NewsInfo> {

        public XListViewAdapter(int itemLayoutResId, List<NewsInfo> mData) {
            super(mXListView, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, NewsInfo item, boolean isScrolling) {
            fillAdapterData(mHolder, item, isScrolling);
        }
    }

    /**
     * Returns the same list as getListView; the setter replaces the reference used by every later
     * update.
     */
    public XListView getmXListView() {
        return mXListView;
    }

    public void setmXListView(XListView mXListView) {
        this.mXListView = mXListView;
    }


}
