/*
 * Shows a paged list of news items fetched from a REST service, and opens a detail page when a row
 * is tapped. A request starts from loadData or an XListView load-more. AsyncDataHandler picks the
 * page from isOnRefresh and mCurrPage. loadDataAsync then either stops at the known total or
 * schedules mGetDataRunnable, and reqNewsList calls the news service with the cached login token.
 * Every outcome, empty or failed, ends in addDataToAdapter, which posts to the main-looper handler
 * so that addToAdapter updates rows, flags and the no-data view there.
 */
package com.velvatra.common.nativepage.mainfrg;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatra.common.app.activity.DetailWebShareActivity;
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
 * Acts as its own XListView listener for refresh and load-more, and as its own item-click
 * listener; both are registered in setListener.
 */
public class MainNewFragment extends BaseDataFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private LinearLayout list_nodata_layout;
    private TextView list_nodata_tv;
    /**
     * Holds the rows of the last response that had any and is replaced only then, so after a later
     * empty or failed page it still holds the older rows.
     */
    private  List<NewsInfo> listData=new ArrayList<NewsInfo>();
    private XListViewAdapter listViewAdapter;
    /**
     * A running sequence number written into each row by setXuHao and reset to 0 on refresh: with
     * 20 rows per page, page 1 gets 1 to 20 and page 2 starts at 21.
     */
    private int listIndex=0;//统计下插入加载更多后数据的序号
    /**
     * True means the next request reloads page 1 and clears the shown rows; false means it fetches
     * the page after mCurrPage.
     */
    private boolean isOnRefresh = true;
    /**
     * Set in onPreExecute and cleared in addToAdapter; the delayed refresh and load-more tasks
     * return early while it is set.
     */
    private boolean isOnLoading = false;
    /**
     * Once set, it is passed to XListView.setLoadedAllData and makes loadDataAsync answer without
     * a request.
     */
    private boolean isLoadAllData = false;
    private int mCurrPage = 1;//第几页
    private int mPageSize = 20;//每个页面中的记录数
    /**
     * The total row count from the last successful response; it stays 0 until then and is used by
     * loadDataAsync to decide whether a next page exists.
     */
    private int mTotal;//数据总条数

    private XListView mXListView;
    /**
     * onLoadData shows the waiting indicator only while this is true, and addToAdapter clears it
     * instead of stopping the pull header and footer.
     */
    private boolean isOnFirstLoad;

    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();

    /**
     * Bound to the main looper in initParams; it carries list updates and the delayed refresh and
     * load-more tasks.
     */
    private Handler mHandler;
    /**
     * Set to true on each post; together with code it decides whether onRefresh and onLoadMore
     * post their task.
     */
    public boolean isRequestData=false;
    /**
     * Only the value 1, combined with isRequestData, suppresses a post in onRefresh and
     * onLoadMore.
     */
    public int code=0;


    @Override
    protected int initLayoutId() {
        return R.layout.layout_xlistview_nodatalayout;
    }

    @Override
    protected void initWidget(View rootView, Bundle savedInstanceState) {
        mXListView = rootView.findViewById(R.id.xlistView);
        // Load-more follows enablePullLoad, which returns true, and pull-to-refresh follows
        // enablePullRefresh, which returns false, so by default only the footer triggers requests.
        mXListView.setPullLoadEnable(enablePullLoad());
        mXListView.setPullRefreshEnable(enablePullRefresh());
        //刷新加载布局
        mXListView.setmIsHeadScoller(false);
        newLoadingDialog = LoadingDialogUtils.createLoadingDialog(getContext(), "正在加载中...", false);

        list_nodata_layout = (LinearLayout) rootView.findViewById(R.id.list_nodata_layout);
        // Fixes the empty-state block at 200dp high and full width; the cast requires the parent
        // of list_nodata_layout to be a LinearLayout.
        LinearLayout.LayoutParams linLayoutP = (LinearLayout.LayoutParams) list_nodata_layout.getLayoutParams();
        linLayoutP.height = DensityUtil.dip2px(getActivity(),200);
        linLayoutP.width = ViewGroup.LayoutParams.MATCH_PARENT;
        list_nodata_layout.setLayoutParams(linLayoutP);

        list_nodata_tv = (TextView)rootView.findViewById(R.id.list_nodata_tv);
        list_nodata_tv.setText("暂时还没有新闻内容");
        // Reports the news page as an analytics event with the ES_MAIN_NEWS name and value.
        EventUtil.setMobclickAgentEvent(getContext(),
                UMengDataDistribution.ES_MAIN_NEWS.name(),
                UMengDataDistribution.ES_MAIN_NEWS.value());
    }
    /**
     * Turns pull-load and pull-refresh on or off together, overriding the split set in initWidget.
     */
    public void setLoadEnable(boolean enable){
        mXListView.setPullLoadEnable(enable);
        mXListView.setPullRefreshEnable(enable);
    }
    @Override
    protected void initParams() {
        mHandler = new Handler(getContext().getMainLooper());
        // Fetches page 1 with mPageSize as soon as the fragment starts. loadData then runs
        // its own cycle with the same mPageSize, which defaults to 20.
        RESTUtil.getRest().executeTask(new mGetDataRunnable(1,mPageSize));
    }

    @Override
    protected void setListener() {
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        // Starts with an empty adapter; rows arrive later through addToAdapter.
        listViewAdapter = new XListViewAdapter(adapterLayoutId(), null);
        mXListView.setAdapter(listViewAdapter);
        isOnFirstLoad = true;

        setOnRefresh(true);
        setLoadAllData(false);
        // Goes through the refresh path, so execute resets mCurrPage to 1 before requesting.
        onLoadData();
    }
    private void onLoadData() {
        if(isOnFirstLoad){
            showWaiting(null,true);
        }
        // When showNetError returns true, the indicator is hidden and no request is made, so
        // isOnLoading stays false.
        if(showNetError()){//网络错误显示，之后返回，不继续下面逻辑
            hideWaiting();
            return;
        }
        // AsyncDataHandler sets isOnLoading before execute runs, which blocks the delayed tasks
        // until addToAdapter clears it.
        mRequestThreadHandler.request(512, new AsyncDataHandler());
    }
    //列表监听事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The null check skips rows that hold no item.
        NewsInfo data = (NewsInfo) parent.getItemAtPosition(position);
        if (data != null) {
            onItemClick(data);
        }
    }
    /**
     *item监听事件
     */
    public void onItemClick(NewsInfo item) {
        // Taps caught by NoDoubleClickUtils open nothing; otherwise the tap is reported, and
        // DetailWebShareActivity gets a fixed title plus the item's content and photo URLs.
        if(!NoDoubleClickUtils.isDoubleClick()){
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_MAIN_NEWSDETAIL.name(),
                    UMengDataDistribution.ES_MAIN_NEWSDETAIL.value());
            skipToActivity(DetailWebShareActivity.class,
                    new String[]{"KEY_TITLE","KEY_URL","KEY_IMG_URL"},
                    new String[]{"新闻资讯", item.getContentUrl(), item.getPhotoUrl()});
        }
    }
    /**
     * Read once in initWidget; returning false leaves pull-to-refresh off.
     */
    public boolean enablePullRefresh() {
        return false;
    }

    public boolean enablePullLoad() {
        return true;
    }
    //列表刷新事件
    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Skips while a request is running; otherwise it switches to refresh mode and clears
            // the all-loaded flag, so page 1 is fetched again.
            if (isOnLoading()) return;
            setOnRefresh(true);
            setLoadAllData(false);
            onLoadData();
        }
    };
    /**
     * Keeps the all-loaded flag, so once it is set loadDataAsync answers with an empty update
     * instead of a request.
     */
    private Runnable mLoadMoreTask = new Runnable() {
        @Override
        public void run() {
            if (isOnLoading()) return;
            setOnRefresh(false);
            onLoadData();
        }
    };
    @Override
    public void onRefresh() {
        // Posts the refresh task after a 2000 ms delay unless code is 1 and isRequestData is set.
        if(code==1 && isRequestData==true){//避免重复刷新

        }else{
            isRequestData=true;
            mHandler.postDelayed(mRefreshTask, 2000);
        }
    }

    @Override
    public void onLoadMore() {
        // Same guard and delay as onRefresh, but posts mLoadMoreTask.
        if(code==1 && isRequestData==true){//避免重复刷新

        }else{
            isRequestData=true;
            mHandler.postDelayed(mLoadMoreTask, 2000);
        }
    }
    //把数据添加到列表中
    public  void addDataToAdapter(final List<NewsInfo> mDatas) {
        // Lets callers on any thread hand over data; the adapter and views change only inside the
        // posted run.
        mHandler.post(new Runnable() {
            @Override public void run() {
                addToAdapter(mDatas);
            }
        });
    }
    private void addToAdapter(final List<NewsInfo> mDatas) {
        // A refresh drops the old rows before new ones are added, so page 1 replaces the list
        // rather than appending to it.
        if (isOnRefresh()) {
            if (listViewAdapter != null) {
                listViewAdapter.getAllData().clear();
                listViewAdapter.notifyDataSetChanged();
            }
        }

        List<NewsInfo> datas = mDatas;
        if (datas == null) datas = new ArrayList<NewsInfo>();

        // Empty data shows the default no-data view only on a refresh or first load; an empty
        // load-more keeps the rows already shown.
        if((isOnRefresh() || isOnFirstLoad) && datas.isEmpty()){ showDefaultNoData(); }
        else{ hideNoData(); }

        if (datas != null && datas.size() > 0) {
            if (listViewAdapter != null){
                listViewAdapter.addData(datas);
            } else{
                listViewAdapter = new XListViewAdapter(adapterLayoutId(), null);
                mXListView.setAdapter(listViewAdapter);
                listViewAdapter.addData(datas);
            }
        }
        // Clearing the loading flag lets the next delayed refresh or load-more task run.
        setOnLoading(false);
        // The first load only hides the waiting indicator; later loads also stop the XListView
        // header and footer and stamp the refresh time.
        if(isOnFirstLoad){
            isOnFirstLoad = false;
            hideWaiting();
        }else{
            onLoadUI();
        }
        // Tells the footer whether more pages remain, using the flag set by loadDataAsync or
        // reqNewsList.
        mXListView.setLoadedAllData(isLoadAllData());
        hideWaiting();
    }

    private void onLoadUI() {
        mXListView.setRefreshTime("刚刚");
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }
    //具体异步后台的实现
    private class AsyncDataHandler implements DataRequestThreadHandler.AsyncDataHandler<List<NewsInfo>> {
        @Override
        public void onPreExecute() {
            setOnLoading(true);
        }

        /**
         * Refresh resets mCurrPage to 1, and load-more pre-increments it, so 2 becomes 3. The list
         * arrives through addDataToAdapter, so the returned null goes to an empty onPostExecute.
         */
        @Override public List<NewsInfo> execute() {
            int nextPage = 1;
            if (isOnRefresh()) {
                nextPage = mCurrPage = 1;
                loadDataAsync(nextPage, mPageSize);
            } else {
                nextPage = ++mCurrPage;
                loadDataAsync(nextPage, mPageSize);
            }
            return null;
        }
        @Override
        public void onPostExecute(List<NewsInfo> result) {
        }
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

    public XListView getListView() {
        return mXListView;
    }

    public int adapterLayoutId(){
        return R.layout.layout_main_news_item;
    }
    /**
     * Read by execute and by the all-loaded check in reqNewsList; refreshFrgData sets it back to
     * 20.
     */
    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }
    public int getPageSize() {
        return this.mPageSize;
    }

    public XListViewAdapter getAdapter(){
        return listViewAdapter;
    }
    /**
     * Skips the request when the pages before nextPage already cover mTotal. With mTotal 45 and
     * pageSize 20, page 3 is requested (45 > 40) but page 4 is not (45 <= 60). Page 1 is always
     * requested.
     */
    public void loadDataAsync(int nextPage,  int pageSize) {
        // 已加载全部数据时不再请求
        if(1 != nextPage && mTotal <= (nextPage-1) * pageSize){
            setLoadAllData(true);
            addDataToAdapter(null);
        }else{
            RESTUtil.getRest().executeTask(new mGetDataRunnable(nextPage,pageSize));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops delayed refresh and load-more tasks that have not run yet, so they cannot start a
        // request after the fragment is gone.
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        mRequestThreadHandler.release();
    }

    @Override
    public void onClick(View v) {

    }
    @Override
    public void tryLoadDataAgin() {
        // Retries with the current flags, so a load-more retry still fetches the page after
        // mCurrPage.
        onLoadData();
    }
    /**
     * Captures page and size when scheduled, so later changes to mCurrPage or mPageSize do not
     * affect a queued request.
     */
    private class mGetDataRunnable implements Runnable{
        private int nextPage;
        private int pageSize;

        public mGetDataRunnable(int nextPage, int pageSize){
            this.nextPage=nextPage;
            this.pageSize=pageSize;
        }
        @Override
        public void run() {
            reqNewsList(nextPage,pageSize);
        }
    }
    /**
     * Runs for every bound row and builds a new hierarchy each time, with 1dp rounded corners and
     * the same placeholder drawable for loading and failure, all FIT_CENTER.
     */
    public void fillAdapterData(ViewHolder mHolder, NewsInfo item, boolean srolling){
        SimpleDraweeView imageView = (SimpleDraweeView) mHolder.getView(R.id.news_pic);
        RoundingParams  roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(DensityUtil.dip2px(getActivity(), 1));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());

        GenericDraweeHierarchy hierarchy =builder.build();
        hierarchy.setRoundingParams(roundingParams);
        hierarchy.setPlaceholderImage(R.drawable.ic_list_placeholder_two, ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setFailureImage(R.drawable.ic_list_placeholder_two, ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        imageView.setImageURI(DataConvertUtils.StringIsNullConvert(item.getPhotoUrl(), "http://"));//设置图片
        imageView.setHierarchy(hierarchy);

        // The read count is joined with a fixed suffix, so a count of 12 shows as 12阅读.
        mHolder.setText(R.id.news_title, item.getTitle())
                .setText(R.id.news_date, item.getCreateDateTime())
                .setText(R.id.news_desc,item.getDigest())
                .setText(R.id.news_count,item.getReadCount()+"阅读")
                ;
    }
    //主页详情列表
    public class XListViewAdapter extends CommonAdapter<NewsInfo> {
        /**
         * Row layout and binding come from the fragment's public adapterLayoutId and
         * fillAdapterData.
         */
        public XListViewAdapter(int itemLayoutResId, List<NewsInfo> mData) {
            super(mXListView,itemLayoutResId, mData);
        }
        @Override
        public void convert(ViewHolder mHolder, NewsInfo item, boolean srolling) {
            fillAdapterData(mHolder,item,srolling);
        }
    }

    /**
     * 向服务端请求数据--主页信息
     * @param nextPage
     * @param pageSize
     */
    private void reqNewsList(int nextPage, int pageSize){
        //用户数据
        LoginResp mLoginResp = AppUtil.getCacheResp( getContext(), LoginResp.class);
        // Without a cached login no request is made and the list state is reset.
        if(mLoginResp == null){
            addDataToAdapter(null);
            return;
        }
        final RESTService mRestService = RESTUtil.getRest().getServiceAt8083("news");
        // Page size is passed before the page number.
        Call<ListResp<NewsInfo>> mCall = mRestService.getNewsInfo(mLoginResp.getAccessToken(),pageSize,nextPage);
        mCall.enqueue(new retrofit.Callback<ListResp<NewsInfo>>() {
            @Override
            public void onResponse(Response<ListResp<NewsInfo>> response, Retrofit retrofitClient) {
                if(response.isSuccess()){
                    ListResp<NewsInfo> mListResp = response.body();
                    if(mListResp!=null){
                        // The all-loaded check uses getPageSize, the current field, rather than
                        // the pageSize argument: with a total of 45 and page 3 of 20, 45 < 60 ends
                        // paging.
                        mTotal = mListResp.getTotal();
                        if(mTotal<nextPage*getPageSize()){
                            setLoadAllData(true);
                        }
                        if(mListResp!=null && mListResp.getRows()!=null && mListResp.getRows().size()>0){
                            listData=mListResp.getRows();
                            // Numbering restarts on refresh and otherwise continues from the
                            // previous page.
                            if(isOnRefresh()) listIndex=0;
                            for(int i=0;i< listData.size();i++){
                                listIndex=listIndex+1;
                                listData.get(i).setXuHao(""+listIndex);
                            }
                            if(listData!=null && listData.size()>0){
                                addDataToAdapter(listData);
                            }else{
                                addDataToAdapter(null);
                            }
                        }else{
                            addDataToAdapter(null);
                        }
                    }else{
                        addDataToAdapter(null);
                    }
                    // The dialog shown by refreshFrgData is closed once the call answers.
                    if(newLoadingDialog!=null && newLoadingDialog.isShowing()){
                        newLoadingDialog.dismiss();
                    }
                    // Visibility follows listData rather than this response, so an earlier
                    // non-empty page keeps the list visible.
                    if(listData!=null && listData.size()>0){
                        list_nodata_layout.setVisibility(View.GONE);
                        mXListView.setVisibility(View.VISIBLE);
                    }else{
                        list_nodata_layout.setVisibility(View.VISIBLE);
                        mXListView.setVisibility(View.GONE);
                    }
                }else{
                    LogUtils.i("接口获取错误原因："+response.errorBody());
                    // On a failed load-more, mCurrPage steps back so the next load-more asks for
                    // the same page: 3 falls back to 2, and the retry requests 3. The equality
                    // check leaves it alone if it has already moved on.
                    if(!isOnRefresh() && mCurrPage==nextPage) mCurrPage--;
                    addDataToAdapter(null);
                    ErrorParseHelper.parseErrorMsg(getContext(),response.errorBody());
                    if(newLoadingDialog!=null && newLoadingDialog.isShowing()){
                        newLoadingDialog.dismiss();
                    }
                    if(listData!=null && listData.size()>0){
                        list_nodata_layout.setVisibility(View.GONE);
                        mXListView.setVisibility(View.VISIBLE);
                    }else{
                        list_nodata_layout.setVisibility(View.VISIBLE);
                        mXListView.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.i("接口获取错误原因："+throwable.toString());
                LogUtils.e( throwable.getLocalizedMessage());
                // Same page rollback as for an unsuccessful response.
                if(!isOnRefresh() && mCurrPage==nextPage) mCurrPage--;
                addDataToAdapter(null);
                // Only connection and unknown-host failures get a toast and the network error
                // view; other failures are only logged.
                if(throwable instanceof ConnectException){
                    ToastManager.getInstance(getContext()).show("服务器连接失败");
                    showNetError();
                }else if(throwable instanceof UnknownHostException){
                    ToastManager.getInstance(getContext()).show("亲，您的网络有问题额");
                    showNetError();
                }
                if(newLoadingDialog!=null && newLoadingDialog.isShowing()){
                    newLoadingDialog.dismiss();
                }
                if(listData!=null && listData.size()>0){
                    list_nodata_layout.setVisibility(View.GONE);
                    mXListView.setVisibility(View.VISIBLE);
                }else{
                    list_nodata_layout.setVisibility(View.VISIBLE);
                    mXListView.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Created in initWidget, shown by refreshFrgData and dismissed in the reqNewsList callbacks.
     */
    private Dialog newLoadingDialog;
    /**
     * Shows the loading dialog, clears the shown rows and fetches page 1 directly. The page size
     * is reset to 20, overriding any setPageSize value. The refresh and all-loaded flags are reset.
     */
    public void refreshFrgData() {
        if(newLoadingDialog!=null && !newLoadingDialog.isShowing()){
            newLoadingDialog.show();
        }
        if(getAdapter()!=null && getAdapter().getAllData()!=null && getAdapter().getAllData().size()>0){
            getAdapter().getAllData().clear();
            getAdapter().notifyDataSetChanged();
        }
        setOnRefresh(true);
        setLoadAllData(false);
        mCurrPage=1;
        mPageSize=20;
        // Schedules mGetDataRunnable directly, bypassing onLoadData, so no net-error check runs
        // and isOnLoading is not set.
        RESTUtil.getRest().executeTask(new mGetDataRunnable(mCurrPage,mPageSize));
    }

    public XListView getmXListView() {
        return mXListView;
    }

    /**
     * Only swaps the field; nothing is re-registered on the new view.
     */
    public void setmXListView(XListView mXListView) {
        this.mXListView = mXListView;
    }
}
