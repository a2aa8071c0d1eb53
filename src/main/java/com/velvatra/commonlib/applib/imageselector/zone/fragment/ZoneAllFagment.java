/*
 * Shows a pull-to-refresh list of school posts in a fragment. When the view is created it reads a
 * cached list, keyed by school and account type, on a background task, shows it, and then hands
 * off to downloadNewZone. That method merges posts still queued in the local database and may ask
 * the server for the newest page. Pulling down asks for rows newer than the first usable timeline
 * id (direction 1), which replaces the list and the cache; pulling up asks for rows older than the
 * last row (direction 2), which are appended. Broadcasts and event-bus messages also refresh the
 * list, delete a row, or mark a queued post as failed. The adapter's public mListInfo list is the
 * shared state that every path reads or replaces, and the receiver and event-bus registration made
 * in onCreateView are undone in onDestroyView.
 */
package com.velvatra.commonlib.applib.imageselector.zone.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.db.DBManager;
import com.velvatra.common.db.bean.ZonePublish;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.ZoneListAdapter;
import com.velvatra.commonlib.applib.imageselector.zone.model.ZoneCloudList;
import com.velvatra.commonlib.applib.imageselector.zone.refresh.RefreshListView;
import com.velvatra.commonlib.applib.imageselector.zone.service.AddZoneService;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Acts as the list's refresh and load-more listener. Every network path ends in reqZoneList, whose
 * callback uses upOrDown to choose between replacing and appending rows.
 */
public class ZoneAllFagment extends Fragment implements RefreshListView.IHListViewListener {
    private RefreshListView mListView;
    private LinearLayout no_net_pager;
    private Button load_agin;

    /**
     * Banner showing how many posts a refresh brought in; each successful non-empty refresh hides
     * it again after 2000 ms.
     */
    public TextView showUpdateNumTv;
    private ZoneListAdapter mAdapter;
    private int mTotal;
    public TextView showZoneTv; // 有无树洞时，所显示的内容
    private RelativeLayout contentview;

    private ImageFetcher mImageFetcher = null;

    /**
     * Number of rows asked for in each page request.
     */
    private int mPageSize = 10;
    /**
     * Set once the first server page has been requested from downloadNewZone without queued posts,
     * so later resumes don't repeat that request. The refresh banner also reads it before showing
     * a count.
     */
    private boolean isFirstReq = false;

    String fileName = "firstPage";
    /**
     * Static, so it is shared by every instance. It is set after opening a detail screen and read
     * by onResume and loadDataBase, which refresh the viewed row and clear it.
     */
    public static boolean mSeeDetail;
    /**
     * Stops a second load-more from starting while one is in flight; both network callbacks clear
     * it.
     */
    boolean isNowLoading;
    /**
     * The first non-empty refresh response clears this without showing the banner, so the banner
     * appears only from the second pull on.
     */
    boolean isFirstTimePull = true;
    /**
     * Chosen once per view; it only picks which analytics event names refresh and load-more
     * report.
     */
    private boolean isStudentType;
    private int addtype = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The arguments bundle is empty; nothing reads from it.
     */
    public static ZoneAllFagment newInstance() {
        ZoneAllFagment fagment = new ZoneAllFagment();
        Bundle bundle = new Bundle();
        fagment.setArguments(bundle);

        return fagment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Listens for the publish results and image-upload progress handled in mBroadcastReceiver;
        // onDestroyView unregisters it, so registration follows the view lifecycle and not the
        // fragment's.
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "ZONE_ADD_SUCCESS", "ZONE_ADD_FAIL", "ZONE_ADD_IMGCHANGR");
        isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
        View contentView = inflater.inflate(R.layout.activity_view_zone_all_layout, container, false);

        mListView = (RefreshListView) contentView.findViewById(R.id.list_zone_topic);
        //没有牙塔时显示
        showZoneTv = (TextView) contentView.findViewById(R.id.tv_no_zone);

        // Must run after showZoneTv is looked up, because it sets that view's empty-state image.
        setNoDataUi();
        showUpdateNumTv = (TextView) contentView.findViewById(R.id.tv_show_update_num);

        if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
            showUpdateNumTv.setBackgroundColor(getResources().getColor(R.color.text_green_bg));
        }else{
            showUpdateNumTv.setBackgroundColor(getResources().getColor(R.color.main_color));
        }

        // The banner stays hidden until a refresh result sets its text.
        showUpdateNumTv.setVisibility(View.GONE);
        no_net_pager = (LinearLayout) contentView.findViewById(R.id.no_net_pager);
        no_net_pager.setVisibility(View.GONE);
        load_agin = (Button) contentView.findViewById(R.id.load_agin);
        contentview = (RelativeLayout) contentView.findViewById(R.id.contentview);

        // Retry takes the same route as the first display: cache first, then the network through
        // onPostExecute.
        load_agin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtil.executeTask(new CacheAsyncTask());

            }
        });

        // Lets onEventMainThread receive DataChanged messages; it is matched by unregister in
        // onDestroyView.
        EventBus.getDefault().register(this);

        // The adapter starts with an empty list; its public mListInfo is later replaced wholesale
        // by the cache task and by refresh responses.
        mAdapter = new ZoneListAdapter(getActivity(), new ArrayList<ZoneSchoolList>(), mImageFetcher, mListView);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setHListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Offline taps are refused with a toast before any position is saved.
                if (!isNetworkConnected(getContext())) {
                    ToastManager.getInstance(getContext()).show("当前无网络");
                    return;
                }
                // List positions are read one lower: a tap at position 3 reads index 2 and stores
                // 2 as lastPosition, which onResume later passes to updateViewItem.
                SharedUtil.putInt(getContext(), "lastPosition", position - 1);
                ZoneSchoolList info = mAdapter.mListInfo.get(position - 1);
                // Rows built from the local publish queue carry newZone true and are refused here
                // until a refresh replaces them with server rows.
                if (info.isNewZone()) {
                    ToastManager.getInstance(getContext()).show("动态发布中，请稍后！");
                    return;
                }

                Intent intent = new Intent(getActivity(), ZoneDetailActivity.class);
                Bundle mBundle = new Bundle();
                // The tapped row is passed serialized under "zoneAll". mSeeDetail is set after
                // starting the activity, so onResume on return refreshes that same row.
                mBundle.putSerializable("zoneAll", info);

                intent.putExtras(mBundle);
                startActivity(intent);

                mSeeDetail = true;
            }
        });

        //第一次加载动态数据时，不要让他加载更多
        mListView.setPullLoadEnable(false);
        // The cached list is read off the main thread; onPostExecute then shows it and goes on to
        // the network.
        AppUtil.executeTask(new CacheAsyncTask());
        return contentView;
    }

    /**
     * Places the empty-state image above the empty text. Both client types get the same drawable.
     */
    public void setNoDataUi(){
        Drawable topDrawable;
        if(AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)){
            topDrawable = getResources().getDrawable(R.drawable.ic_nodata_img);
        }else{
            topDrawable = getResources().getDrawable(R.drawable.ic_nodata_img);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // here; without this the image would not appear.
        topDrawable.setBounds(0,0,topDrawable.getMinimumWidth(),topDrawable.getMinimumHeight());
        showZoneTv.setCompoundDrawables(null,topDrawable,null,null);
        showZoneTv.setCompoundDrawablePadding(6);
    }

    /**
     * Builds the cache key from the first school of the cached login and the account type value.
     * It returns an empty ZoneCloudList when nothing is stored, so callers get a non-null object.
     * It runs on the background task and in the network callback alike.
     */
    private ZoneCloudList getHomeCache() {
        int schoolId = 0;
        if (AppUtil.getCacheResp(getContext(), LoginResp.class) != null && AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo() != null && AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().size() > 0) {
            schoolId = AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().get(0).getSchoolId();
        }
        // For school 12 and account type value 2 the key is the ZoneCloudList class name followed
        // by "12_2". With no school in the login cache, schoolId stays 0.
        String cacheFileName = String.format("%s_%d", ZoneCloudList.class.getName() + schoolId, AppUtil.getAccountType(getContext()).value());
        ZoneCloudList mHomeCache = (ZoneCloudList) AppUtil.getCacheResp(getContext(), cacheFileName);
        if (mHomeCache == null) {
            mHomeCache = new ZoneCloudList();
        }

        return mHomeCache;
    }

    // 判断网络情况
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; only item taps use
        // this, while the other paths use showNetError.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * Called after each list change. It shows the empty text and turns load-more off for a null or
     * empty list, and does the reverse otherwise.
     */
    private void showZone() {
        if (mAdapter.mListInfo == null || mAdapter.mListInfo.isEmpty()) {
            showZoneTv.setVisibility(View.VISIBLE);
            mListView.setPullLoadEnable(false);
        } else {
            showZoneTv.setVisibility(View.GONE);
            mListView.setPullLoadEnable(true);
        }
    }

    /**
     * Finds the anchor for asking newer rows: the first row that is not pinned (top == 1) and has
     * a timeline id. Rows from updateNewZone set no timeline id, so they are passed over too. For
     * pinned A(90), queued, B(80), C(70) the result is "80"; with no such row it is "", the same
     * anchor the first load uses.
     */
    private String getMaxTimelineId() {
        String maxTimelineId = "";
        List<ZoneSchoolList> schoolTimelineList = mAdapter.mListInfo;
        if (schoolTimelineList != null) {
            for (ZoneSchoolList zone :
                    schoolTimelineList) {
                if (zone.getTop() == 1) {
                    continue;
                }

                if (TextUtils.isEmpty(zone.getTimelineId())) {
                    continue;
                }

                maxTimelineId = zone.getTimelineId();
                break;
            }
        }

        return maxTimelineId;
    }

    /**
     * Takes the last row's timeline id as the anchor for older rows. The list must be non-empty;
     * load-more is enabled only when showZone finds rows.
     */
    private String getMinTimelineId() {
        String minTimeLineId = "";
        List<ZoneSchoolList> schoolTimelineList = mAdapter.mListInfo;
        if (schoolTimelineList != null) {
            minTimeLineId = schoolTimelineList.get(schoolTimelineList.size() - 1).getTimelineId();
        }

        return minTimeLineId;
    }

    /**
     * Raised while a refresh runs and lowered when it ends, fails or is skipped offline.
     */
    private boolean isOnRefresh;
    @Override
    public void onRefresh() {
        isOnRefresh = true;
        mAdapter.setCountZero();

        // When offline, the spinner is stopped and the flag cleared before returning, so the list
        // doesn't stay in its refreshing state.
        if (showNetError()) {
            mListView.stopRefresh();
            isOnRefresh = false;
            return;
        }

        // Sends the REFRESH_ABOUT broadcast before the request goes out.
        ShowUpdateNumTv();

        final String maxTimelineId = getMaxTimelineId();
        // Runs on the REST executor with direction 1; the callback then replaces the list with the
        // returned page.
        RESTUtil.getRest().executeTask(new ZoneListRunnable(maxTimelineId, 1));
        // Moves the list back to position 1 while the request runs.
        mListView.setSelection(1);

        // Picks the student or the general refresh event by client type.
        if(isStudentType){
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_REFRESH.name(), UMengDataDistribution.ES_STU_SDAY_REFRESH.value());
        }else{
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_REFRESH.name(), UMengDataDistribution.ES_SDAY_REFRESH.value());

        }

    }

    /**
     * Only sends the REFRESH_ABOUT broadcast; it doesn't change showUpdateNumTv.
     */
    public void ShowUpdateNumTv(){
        Intent i = new Intent("REFRESH_ABOUT");
        getContext().sendBroadcast(i);
    }

    @Override
    public void onLoadMore() {
        // Offline, it stops the footer spinner and returns before isNowLoading is set, so a later
        // attempt isn't blocked.
        if (showNetError()) {
            mListView.stopLoadMore();
            return;
        }

        // Set before the request and cleared in both callbacks, so repeated scroll triggers start
        // only one request.
        if (isNowLoading) return;
        isNowLoading = true;
        // Direction 2 with the last row's id as anchor asks for older rows, which the callback
        // appends.
        RESTUtil.getRest().executeTask(new ZoneListRunnable(getMinTimelineId(), 2));

        if(isStudentType){
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_LOADMORE.name(), UMengDataDistribution.ES_STU_SDAY_LOADMORE.value());
        }else{
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_LOADMORE.name(), UMengDataDistribution.ES_SDAY_LOADMORE.value());
        }
    }

    /**
     * When coming back from a detail screen with rows present, it refreshes the stored row via
     * updateViewItem(position, 1) and clears the flag. It then calls downloadNewZone on every
     * resume to pick up queued posts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mSeeDetail && mAdapter.mListInfo != null && !mAdapter.mListInfo.isEmpty()) {
            int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
            mAdapter.updateViewItem(positon, 1);
            mSeeDetail = false;
        }

        downloadNewZone();

    }

    /**
     * Runs the same steps as onResume, for callers outside the lifecycle.
     */
    public void loadDataBase() {
        if (mSeeDetail && mAdapter.mListInfo != null && !mAdapter.mListInfo.isEmpty()) {
            int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
            mAdapter.updateViewItem(positon, 1);
            mSeeDetail = false;
        }

        downloadNewZone();

    }

    /**
     * Carries the anchor and direction to reqZoneList on the REST executor. upOrDown 1 replaces
     * the list and the cache; 2 appends and leaves the cache alone.
     */
    private class ZoneListRunnable implements Runnable {
        private String timelineId;
        private int upOrDown;

        private ZoneListRunnable(String timelineId, int upOrDown) {
            this.timelineId = timelineId;
            this.upOrDown = upOrDown;
        }

        @Override
        public void run() {
            reqZoneList(timelineId, upOrDown);
        }
    }

    /**
     * Returns true after showing a toast when offline; callers stop their work on true.
     */
    protected boolean showNetError() {
        if (!AppUtil.checkNetState(getContext())) {
            ToastManager.getInstance(getContext()).show("无法连接网络，请检查网络配置");
            return true;
        }

        return false;
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A finished publish triggers a full refresh, so the server copy replaces the queued
            // row at the top.
            if (action.equals("ZONE_ADD_SUCCESS")) {  //成功重新
                onRefresh();
            } else if (action.equals("ZONE_ADD_FAIL")) { //发表第一条失败
                // The failed post is taken to be the first row, where updateNewZone inserts queued
                // posts; it is marked failed and redrawn.
                if (mAdapter.mListInfo == null || mAdapter.mListInfo.isEmpty())
                    return;

                mAdapter.mListInfo.get(0).setAddFail(true);
                mAdapter.notifyDataSetChanged();
            } else if (action.equals("ZONE_ADD_IMGCHANGR")) {
                try {
                    // Addnum is the index of the uploaded image in the first row. Any missing row,
                    // image list or index is caught and only logged.
                    mAdapter.mListInfo.get(0).getImages().get(intent.getIntExtra("Addnum", 0)).setDownLoad(true);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };

    // 网络下载动态
    private void downloadNewZone() {
        //网络判断
        if (showNetError()) return;

        // Reads every queued post from the local database. When any exist, they are merged into
        // the list first, the publishing service is started if it isn't listed as running, and the
        // first page is requested only if the service still isn't listed; the method then returns
        // without touching isFirstReq.
        List<ZonePublish> zonePublishs = DBManager.initialized(getContext().getApplicationContext()).findAll(ZonePublish.class);
        if (!zonePublishs.isEmpty()) {
            //如果不为空，先插入列表
            updateNewZone(zonePublishs);
            //再判断服务，没服务，就添加
            if (!isServiceWork(getContext(), "com.velvatra.commonlib.applib.imageselector.zone.service.AddZoneService")) {
                Intent intent = new Intent(getContext(), AddZoneService.class);
                getContext().startService(intent);
            }

            if (!isServiceWork(getContext(), "com.velvatra.commonlib.applib.imageselector.zone.service.AddZoneService")) {
                RESTUtil.getRest().executeTask(new ZoneListRunnable("", 1));
            }

            return;
        }

        // Without queued posts, the first page is requested only once per fragment instance.
        if (!isFirstReq) {
            isFirstReq = true;
            RESTUtil.getRest().executeTask(new ZoneListRunnable("", 1));
        }
    }

    /**
     * Turns each queued ZonePublish into a row flagged newZone, with zero counts, the current
     * time, and its database id stored as userId. Row i goes to index i, so two queued posts on a
     * ten-row list become rows 0 and 1 and keep queue order. One notify and showZone follow the
     * loop.
     */
    public void updateNewZone(List<ZonePublish> zonePublishs) {
        ZoneSchoolList data;
        for (int i = 0; i < zonePublishs.size(); i++) {
            data = new ZoneSchoolList();
            List<ZoneSchoolList.zoneImages> images = new ArrayList<ZoneSchoolList.zoneImages>();

            data.setSex(zonePublishs.get(i).getSex());
            data.setType(zonePublishs.get(i).getType());
            data.setAvatar(zonePublishs.get(i).getPhoto());
            data.setAnonymous(zonePublishs.get(i).getAnonymous() == 1);
            data.setCanComment(zonePublishs.get(i).getComment() == 1);
            data.setComeFrom(zonePublishs.get(i).getComeFrom());
            data.setContent(zonePublishs.get(i).getZoneContent());
            data.setNickname(zonePublishs.get(i).getName());
            // The post time is the current local time as month-day hour:minute, since the post has
            // no server time yet.
            data.setPostTime(TimeParser.getDate("MM-dd HH:mm"));
            data.setCommentNum("0");
            data.setViewNum("0");
            data.setZanNum("0");
            data.setNewZone(true);
            // The database id kept as userId is what the duplicate check below compares.
            data.setUserId("" + zonePublishs.get(i).getId());

            // The image paths are stored comma-separated. Splitting an empty string gives one
            // empty element, which the check skips, so a post without images gets null images.
            String[] imgs = zonePublishs.get(i).getImgLocations().split(",");
            if (imgs.length > 0 && !TextUtils.isEmpty(imgs[0])) {
                for (int j = 0; j < imgs.length; j++) {
                    ZoneSchoolList.zoneImages image = new ZoneSchoolList.zoneImages();
                    image.setThumbnailUrl(imgs[j]);
                    images.add(j, image);
                }
            }

            data.setImages(images.isEmpty() ? null : images);

            // A null or empty list is replaced by a new list before the insert.
            if (mAdapter.mListInfo == null || mAdapter.mListInfo.isEmpty()) {
                mAdapter.mListInfo = new ArrayList<>();
                mAdapter.mListInfo.add(i, data);
            } else {
                // 列表中已有同一条待发布动态时不再重复添加
                boolean exists = false;
                for (int j = 0; j < mAdapter.mListInfo.size(); j++) {
                    // Only queued rows with the same stored id count as duplicates, so resuming
                    // several times does not stack copies of one post.
                    if (mAdapter.mListInfo.get(j).isNewZone() && data.getUserId().equals(mAdapter.mListInfo.get(j).getUserId())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    mAdapter.mListInfo.add(i, data);
                }
            }

        }
        mAdapter.notifyDataSetChanged();
        showZone();
    }

    /**
     * Compares the class name of each listed running service with serviceName; only the first 40
     * entries are checked.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registrations made in onCreateView, so a new view can register again.
        EventBus.getDefault().unregister(this);
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        // The generic type is erased at run time, so the payload is checked before being treated
        // as a Bundle.
        if (!(event.getMsg() instanceof Bundle)) {
            return;
        }

        final Bundle mBundle = event.getMsg();
        if (mBundle.getString("ZONE_MSG") == null) {
            return;
        }

        String msgType = mBundle.getString("ZONE_MSG");
        switch (msgType) {
            // Clearing mSeeDetail stops onResume from refreshing a saved position that may no
            // longer point at the deleted row.
            case "ZONE_DELETE":
                mSeeDetail = false;
                ZoneSchoolList result = (ZoneSchoolList) mBundle.getSerializable("ZONE_OBJECT");
                mAdapter.DeleteZone(result);
                break;
            case "ZONE_ADD":
                // Fetches newer rows the same way onRefresh does, but with no network check,
                // broadcast or analytics event.
                final String maxTimelineId = getMaxTimelineId();

                RESTUtil.getRest().executeTask(new ZoneListRunnable(maxTimelineId, 1));
                mListView.setSelection(1);
                break;

            default:
                break;
        }
    }

    /**
     * Safe to call before onCreateView has built the adapter.
     */
    public void notifyAdapter() {
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the cache off the main thread, then on the main thread swaps it into the adapter,
     * shows it, and continues with downloadNewZone.
     */
    private class CacheAsyncTask extends AsyncTask<Object, Void, ZoneCloudList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ZoneCloudList doInBackground(Object... params) {
            return getHomeCache();
        }

        @Override
        protected void onPostExecute(ZoneCloudList result) {
            super.onPostExecute(result);
            // result is never null, because getHomeCache returns an empty object, but getLists may
            // be; showZone treats null as empty.
            mAdapter.mListInfo = result.getLists();
            // Offline, downloadNewZone returns at once, so the cached rows are shown here.
            mAdapter.notifyDataSetChanged();
            showZone();
            downloadNewZone();
        }
    }

    /**
     * Does nothing without a cached login. Otherwise it enqueues the page request, and the
     * callback ends with showZone and clears the loading flags in every branch.
     */
    private void reqZoneList(String timelineId, final int upOrDown) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;

        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ListResp<ZoneSchoolList>> mCall = mRestService.getZoneSchoolList(timelineId, mPageSize,upOrDown, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<ZoneSchoolList>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit1) {
                // A circle left before the answer came has no context to read or save with.
                if (getActivity() == null) {
                    return;
                }
                // A successful response with a null body skips straight to the common tail below.
                if (response.isSuccess()) {
                    ListResp<ZoneSchoolList> mListResp = response.body();
                    if (mListResp != null) {
                        ZoneCloudList mHomeCache = getHomeCache();
                        final List<ZoneSchoolList> schoolTimelineList = mListResp.getRows();

                        //数据不为空，啥都不用管，直接刷新就是了
                        if (!mListResp.getRows().isEmpty()) {
                            mListView.stopLoadMore();
                            mListView.stopRefresh();
                            mListView.setPullLoadEnable(true);

                            // Direction 1 replaces the whole list with the returned page rather
                            // than prepending it; direction 2 appends.
                            if (upOrDown == 1) {
                                int num = mListResp.getTotal();

                                // From the second pull on, a positive total with isFirstReq set
                                // shows the count (a total of 3 reads as three updated posts);
                                // otherwise the no-new-posts text is shown.
                                if (!isFirstTimePull) {
                                    showUpdateNumTv.setVisibility(View.VISIBLE);
                                    if (num > 0 && isFirstReq) {
                                        showUpdateNumTv.setText("已更新" + num + "条动态");
                                    } else {
                                        showUpdateNumTv.setText(getString(R.string.nonewzone));
                                    }
                                }

                                isFirstTimePull = false;
                                // The Handler is built on the callback's thread and hides the
                                // banner 2000 ms later whichever text was set.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateNumTv.setVisibility(View.GONE);
                                    }
                                }, 2000);
                                // Saves the page under the same key getHomeCache reads, so the
                                // next display starts from these rows.
                                mHomeCache.setLists(schoolTimelineList);
                                int schoolId = 0;
                                if (AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo() != null && AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().size() > 0) {
                                    schoolId = AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().get(0).getSchoolId();
                                }

                                String cacheFileName = String.format("%s_%d", ZoneCloudList.class.getName() + schoolId, AppUtil.getAccountType(getContext()).value());
                                AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);

                                mAdapter.mListInfo = schoolTimelineList;
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // Older rows go to the end; the cache keeps only the last
                                // refreshed page.
                                mAdapter.addItemLast(schoolTimelineList);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else { //如果数据为空，就直接的清空了
                            //这里判断是刷新，还是加载更多，如果是刷新，就清空了
                            if (upOrDown == 1) {
                                mHomeCache.setLists(schoolTimelineList);
                                int schoolId = 0;
                                if (AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo() != null && AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().size() > 0) {
                                    schoolId = AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().get(0).getSchoolId();
                                }
                                String cacheFileName = String.format("%s_%d", ZoneCloudList.class.getName() + schoolId, AppUtil.getAccountType(getContext()).value());

                                AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
                                if (mAdapter.mListInfo != null) {
                                    mAdapter.mListInfo.clear();
                                    mAdapter.notifyDataSetChanged();

                                    downloadNewZone();
                                }
                            }

                            // An empty older page turns load-more off; showZone below then
                            // recomputes it from the list contents.
                            if (upOrDown == 1) {
                                mListView.setPullLoadEnable(true);
                            } else {
                                mListView.setPullLoadEnable(false);
                            }

                        }
                    }
                } else {
                    // An error status empties the list and turns off load-more, then
                    // ErrorParseHelper reads the error body to report the message.
                    mAdapter.mListInfo = new ArrayList<>();
                    mAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(false);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

                // The common tail clears both flags, so the next refresh or load-more can start.
                showZone();
                mListView.stopRefresh();
                isNowLoading = false;
                isOnRefresh = false;

            }

            @Override
            public void onFailure(Throwable throwable) {
                mListView.stopRefresh();
                if (mAdapter.mListInfo == null) {
                    mAdapter.mListInfo = new ArrayList<>();
                }
                mAdapter.notifyDataSetChanged();
                mListView.setPullLoadEnable(false);
                isNowLoading = false;
                isOnRefresh = false;
                showZone();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());

            }
        });
    }


    /**
     * Handles the response exactly as reqZoneList does, but asks getZoneService() with no argument
     * and calls new_getZoneSchoolList.
     */
    private void newReqZoneList(String timelineId, final int upOrDown) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;

        RESTService mRestService = RESTUtil.getRest().getZoneService();
        Call<ListResp<ZoneSchoolList>> mCall = mRestService.new_getZoneSchoolList(timelineId, mPageSize,upOrDown, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<ZoneSchoolList>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit1) {
                // A circle left before the answer came has no context to read or save with.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccess()) {
                    ListResp<ZoneSchoolList> mListResp = response.body();
                    if (mListResp != null) {
                        ZoneCloudList mHomeCache = getHomeCache();
                        final List<ZoneSchoolList> schoolTimelineList = mListResp.getRows();

                        //数据不为空，啥都不用管，直接刷新就是了
                        if (!mListResp.getRows().isEmpty()) {
                            // A non-empty page stops both spinners and turns load-more back on
                            // before the rows are applied.
                            mListView.stopLoadMore();
                            mListView.stopRefresh();
                            mListView.setPullLoadEnable(true);

                            if (upOrDown == 1) {
                                int num = mListResp.getTotal();

                                if (!isFirstTimePull) {
                                    showUpdateNumTv.setVisibility(View.VISIBLE);
                                    if (num > 0 && isFirstReq) {
                                        showUpdateNumTv.setText("已更新" + num + "条动态");
                                    } else {
                                        showUpdateNumTv.setText(getString(R.string.nonewzone));
                                    }
                                }

                                isFirstTimePull = false;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpdateNumTv.setVisibility(View.GONE);
                                    }
                                }, 2000);
                                mHomeCache.setLists(schoolTimelineList);
                                int schoolId = 0;
                                if (AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo() != null && AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().size() > 0) {
                                    schoolId = AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().get(0).getSchoolId();
                                }

                                // Builds the same cache key as getHomeCache, so this page is what
                                // the next cache read returns.
                                String cacheFileName = String.format("%s_%d", ZoneCloudList.class.getName() + schoolId, AppUtil.getAccountType(getContext()).value());
                                AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);

                                mAdapter.mListInfo = schoolTimelineList;
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mAdapter.addItemLast(schoolTimelineList);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else { //如果数据为空，就直接的清空了
                            //这里判断是刷新，还是加载更多，如果是刷新，就清空了
                            if (upOrDown == 1) {
                                mHomeCache.setLists(schoolTimelineList);
                                int schoolId = 0;
                                if (AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo() != null && AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().size() > 0) {
                                    schoolId = AppUtil.getCacheResp(getContext(), LoginResp.class).getSchoolInfo().get(0).getSchoolId();
                                }
                                String cacheFileName = String.format("%s_%d", ZoneCloudList.class.getName() + schoolId, AppUtil.getAccountType(getContext()).value());

                                AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
                                if (mAdapter.mListInfo != null) {
                                    mAdapter.mListInfo.clear();
                                    mAdapter.notifyDataSetChanged();

                                    downloadNewZone();
                                }
                            }

                            if (upOrDown == 1) {
                                mListView.setPullLoadEnable(true);
                            } else {
                                mListView.setPullLoadEnable(false);
                            }

                        }
                    }
                } else {
                    // An error status leaves an empty list with load-more off.
                    mAdapter.mListInfo = new ArrayList<>();
                    mAdapter.notifyDataSetChanged();
                    mListView.setPullLoadEnable(false);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

                showZone();
                mListView.stopRefresh();
                isNowLoading = false;
                isOnRefresh = false;

            }

            @Override
            public void onFailure(Throwable throwable) {
                // The rows are kept on failure; only the flags and the spinner are reset.
                mListView.stopRefresh();
                if (mAdapter.mListInfo == null) {
                    mAdapter.mListInfo = new ArrayList<>();
                }
                mAdapter.notifyDataSetChanged();
                mListView.setPullLoadEnable(false);
                isNowLoading = false;
                isOnRefresh = false;
                showZone();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());

            }
        });
    }

}
