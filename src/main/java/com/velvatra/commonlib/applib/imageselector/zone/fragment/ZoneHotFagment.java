/*
 * Shows the "hot" zone posts in a list with three tabs: now, this week and this month. Each tab
 * click, the retry button and every onStart wrap reqZoneList in a ZoneListRunnable and hand it to
 * RESTUtil. The request callback replaces the adapter's list and toggles the empty-state text.
 * Network checks switch between the content pane and the no-network pane through mhandler. The
 * wait dialog is opened before a request and closed on every exit path of the request or its
 * callbacks. Tapping a row opens ZoneDetailActivity, and onResume later refreshes that row.
 */
package com.velvatra.commonlib.applib.imageselector.zone.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.ZoneListAdapter;
import com.velvatra.commonlib.applib.imageselector.zone.refresh.RefreshListView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 热门空间
 *
 */
public class ZoneHotFagment extends Fragment implements RefreshListView.IHListViewListener  {


    private ZoneListAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    /**
     * Passed to the adapter at creation and then reassigned to each response's rows, which also
     * become the adapter's mListInfo, so after a load both refer to the same list.
     */
    private List<ZoneSchoolList> minfos = new ArrayList<ZoneSchoolList>();
    private RefreshListView mListView;
    private RadioGroup statistics_rg;
    private RadioButton nowRb;
    private RadioButton weekRb;
    private RadioButton monthRb;
    private TextView showZone;
    private Dialog waitingDialog;
    /**
     * Total count reported by the last successful response; it only decides whether the empty text
     * is hidden when rows arrive.
     */
    private int mTotal;
    /**
     * Selected tab as the request type: 1 now, 2 week, 3 month; starts at 1 to match nowRb being
     * checked by default.
     */
    private int dataFlag=1;
    /**
     * Set when a row opens the detail screen; onResume clears it only after updating that row on a
     * non-empty list.
     */
    private boolean mSeeDetail;
    private boolean isStudentType;
    private LinearLayout no_net_pager;
    private RelativeLayout contentview_zone;
    private Button load_agin;

    /**
     * Arguments are an empty Bundle; all state is built in onCreateView.
     */
    public static ZoneHotFagment newInstance() {
        ZoneHotFagment fragment = new ZoneHotFagment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached once for the analytics choice; the layout below uses the same client-type test to
        // choose the student or default layout.
        isStudentType = AppUtil.getClientType(getActivity()).equals(ClientType.STUDENT);
        View contentView = inflater.inflate(AppUtil.getClientType(getActivity()).equals(ClientType.STUDENT) ? R.layout.fragment_view_zone_hot_student : R.layout.fragment_view_zone_hot, container, false);
        mListView = (RefreshListView) contentView.findViewById(R.id.list_zone_topic);
        statistics_rg = (RadioGroup) contentView.findViewById(R.id.statistics_rg);
        nowRb = (RadioButton) contentView.findViewById(R.id.zone_now_rb);
        weekRb = (RadioButton) contentView.findViewById(R.id.zone_week_rb);
        monthRb = (RadioButton) contentView.findViewById(R.id.zone_month_rb);
        showZone = (TextView) contentView.findViewById(R.id.tv_no_zone);
        showZone.setText("当前还没有热门动态哦！");
        mImageFetcher = new ImageFetcher(getActivity(), 300);
        mImageFetcher.setLoadingImage(R.drawable.zone_img_default);
        mAdapter = new ZoneListAdapter(getActivity(), minfos, mImageFetcher,mListView);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setHListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // List positions run one ahead of adapter indices, so position-1 is the row in
                // mListInfo; that index is saved under "lastPosition" for onResume to refresh
                // after returning.
                SharedUtil.putInt(getActivity(),"lastPosition",position-1);
                ZoneSchoolList info = mAdapter.mListInfo.get(position - 1);
                Intent intent = new Intent(getActivity(), ZoneDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("zoneAll", info);
                intent.putExtras(mBundle);
                startActivity(intent);
                mSeeDetail = true;
            }
        });
        // Both pull gestures end up disabled, overriding the earlier enable, so the list only
        // reloads through the tabs, the retry button and onStart.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        // Matches the initial dataFlag of 1 so the first onStart load and the checked tab agree.
        nowRb.setChecked(true);

        nowRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the task is queued; reqZoneList hides it on every
                // return path and in both callbacks.
                showWaiting(getString(R.string.zoneloading));
                dataFlag=1;
                RESTUtil.getRest().executeTask(new ZoneListRunnable(dataFlag));
                showZone.setText("当前还没有热门动态哦！");
                setUMengDataDistribution(0);
            }
        });

        weekRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWaiting(getString(R.string.zoneloading));
                dataFlag=2;
                RESTUtil.getRest().executeTask(new ZoneListRunnable(dataFlag));
                showZone.setText("本周还没有热门动态哦！");
                setUMengDataDistribution(1);            }
        });

        monthRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataFlag=3;
                showWaiting(getString(R.string.zoneloading));
                RESTUtil.getRest().executeTask(new ZoneListRunnable(dataFlag));
                showZone.setText("本月还没有热门动态哦！");
                setUMengDataDistribution(2);            }
        });
        // Starts hidden; showNetError shows it when a request finds no network.
        no_net_pager = (LinearLayout) contentView.findViewById(R.id.no_net_pager);
        no_net_pager.setVisibility(View.GONE);
        contentview_zone = (RelativeLayout) contentView.findViewById(R.id.contentview_zone);

        load_agin = (Button) contentView.findViewById(R.id.load_agin);
        load_agin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A RadioGroup keeps one button checked, so only one of these three blocks fires
                // and one request is queued for the current tab.
                if (nowRb.isChecked()) {
                    showWaiting(getString(R.string.zoneloading));
                    RESTUtil.getRest().executeTask(new ZoneListRunnable(1));
                    showZone.setText("当前还没有热门动态哦！");
                    setUMengDataDistribution(0);
                }
                if (weekRb.isChecked()) {
                    showWaiting(getString(R.string.zoneloading));
                    RESTUtil.getRest().executeTask(new ZoneListRunnable(2));
                    showZone.setText("本周还没有热门动态哦！");
                    setUMengDataDistribution(1);                }
                if (monthRb.isChecked()) {
                    showWaiting(getString(R.string.zoneloading));
                    RESTUtil.getRest().executeTask(new ZoneListRunnable(3));
                    showZone.setText("本月还没有热门动态哦！");
                    setUMengDataDistribution(2);                }
            }
        });

        return contentView;
    }


    // 交给 RESTUtil 执行的列表请求任务
    private class ZoneListRunnable implements Runnable {
        private int type;

        /**
         * type is passed through unchanged as the request type, 1 to 3.
         */
        private ZoneListRunnable(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            // Runs wherever RESTUtil's executeTask runs it; UI changes made before the request go
            // through mhandler.
            reqZoneList(type);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloads the selected tab each time the fragment starts, including after coming back from
        // the detail screen.
        RESTUtil.getRest().executeTask(new ZoneListRunnable(dataFlag));
    }

    @Override
    public void onRefresh() {
        //下拉刷新
    }

    @Override
    public void onLoadMore() {
        //翻页刷新
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // Only acts after a row was opened; if the list is empty the flag stays set until a later
        // resume finds rows.
        if (mSeeDetail) {
            // to get zone info and update currentItem view
            if (!mAdapter.mListInfo.isEmpty()) {
                int positon = SharedUtil.getInt(getActivity(), "lastPosition", 0);
                // Uses the index saved by the item click, or 0 if none was stored.
                mAdapter.updateViewItem(positon,1);
                mSeeDetail=false;
            }
        }
    }

    /**
     * Returns true when there is no network, after posting message 1 to show the no-network pane;
     * otherwise posts 2 to restore the content pane and returns false.
     */
    protected boolean showNetError(){
        if(!AppUtil.checkNetState(getActivity())){
            mhandler.sendEmptyMessage(1);
            return true;
        } else {
            mhandler.sendEmptyMessage(2);
        }
        return false;
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * fragment; 1 means offline, 2 means online, and other codes are ignored.
     */
    Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    contentview_zone.setVisibility(View.GONE);
                    no_net_pager.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    no_net_pager.setVisibility(View.GONE);
                    contentview_zone.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Logs one analytics event per tab, using the student events when isStudentType is set; tab 0
     * is now, 1 is week and any other value falls through to month.
     */
    private void setUMengDataDistribution(int tab) {
        if (!isStudentType) {
            if (tab == 0)
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_SDAY_HOT_CURRENT.name(), UMengDataDistribution.ES_SDAY_HOT_CURRENT.value());
            else if (tab == 1)
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_SDAY_HOT_WEEK.name(), UMengDataDistribution.ES_SDAY_HOT_WEEK.value());
            else
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_SDAY_HOT_MONTH.name(), UMengDataDistribution.ES_SDAY_HOT_MONTH.value());
        } else {
            if (tab == 0)
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_STU_SDAY_HOT_CURRENT.name(), UMengDataDistribution.ES_STU_SDAY_HOT_CURRENT.value());
            else if (tab == 1)
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_STU_SDAY_HOT_WEEK.name(), UMengDataDistribution.ES_STU_SDAY_HOT_WEEK.value());
            else
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_STU_SDAY_HOT_MONTH.name(), UMengDataDistribution.ES_STU_SDAY_HOT_MONTH.value());
        }
    }

    /**
     * 获取热点空间列表
     */
    private void reqZoneList(int type) {
        // The cached login is read before the network check, but the network check runs first so
        // the panes update even without a login.
        LoginResp mLoginResp = AppUtil.getCacheResp(getActivity(), LoginResp.class);
        // Both early exits hide the wait dialog, since no callback will run to close it.
        if (showNetError()) {
            hideWaiting();
            return;
        }
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        final RESTService mRestService;
        // Gets the zone service with "sday", then builds the hot-list call from the tab type and
        // the cached access token.
        mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ListResp<ZoneSchoolList>> mCall = mRestService.getZoneHotList(type, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ListResp<ZoneSchoolList>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit) {
                // Of the response outcomes, only a successful response with a null body leaves the
                // adapter unchanged; the others all end with the dialog hidden.
                if (response.isSuccess()) {
                    ListResp<ZoneSchoolList> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // Rows replace minfos outright, so a load never merges with earlier data.
                        minfos = mListResp.getRows();
                        if (!minfos.isEmpty()) {
                            // With rows present, mTotal only controls the empty text: total 5 and
                            // 5 rows hides it, while total 0 with rows keeps it showing above the
                            // rows.
                            if (mTotal > 0) {
                                showZone.setVisibility(View.GONE);
                            } else {
                                showZone.setVisibility(View.VISIBLE);
                            }
                            // The adapter gets the same list object as minfos, then redraws.
                            mAdapter.mListInfo = minfos;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty rows list shows the empty text and gives the adapter a new
                            // empty list.
                            showZone.setVisibility(View.VISIBLE);
                            mAdapter.mListInfo=new ArrayList<ZoneSchoolList>();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    // Error body is parsed for its message, then the list is cleared as on an
                    // empty result.
                    ErrorParseHelper.parseErrorMsg(getActivity(), response.errorBody());
                    showZone.setVisibility(View.VISIBLE);
                    mAdapter.mListInfo=new ArrayList<ZoneSchoolList>();
                    mAdapter.notifyDataSetChanged();                }
                // Reached for success and error responses alike, so the dialog closes even when
                // the body is null.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Transport failures clear the list and show the empty text, then log the failure
                // message.
                showZone.setVisibility(View.VISIBLE);
                mAdapter.mListInfo=new ArrayList<ZoneSchoolList>();
                mAdapter.notifyDataSetChanged();                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }


    /**
     * 获取热点空间列表 -- 搜索
     *
     */
    private void newReqZoneList(int type) {
        // Same flow and result handling as reqZoneList, but the service is fetched without the
        // "sday" argument and new_getZoneHotList builds the call.
        LoginResp mLoginResp = AppUtil.getCacheResp(getActivity(), LoginResp.class);
        if (showNetError()) {
            hideWaiting();
            return;
        }
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        final RESTService mRestService;

        mRestService = RESTUtil.getRest().getZoneService();
        Call<ListResp<ZoneSchoolList>> mCall = mRestService.new_getZoneHotList(type, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ListResp<ZoneSchoolList>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<ZoneSchoolList> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        minfos = mListResp.getRows();
                        if (!minfos.isEmpty()) {
                            if (mTotal > 0) {
                                showZone.setVisibility(View.GONE);
                            } else {
                                showZone.setVisibility(View.VISIBLE);
                            }
                            mAdapter.mListInfo = minfos;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showZone.setVisibility(View.VISIBLE);
                            mAdapter.mListInfo=new ArrayList<ZoneSchoolList>();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    ErrorParseHelper.parseErrorMsg(getActivity(), response.errorBody());
                    showZone.setVisibility(View.VISIBLE);
                    mAdapter.mListInfo=new ArrayList<ZoneSchoolList>();
                    mAdapter.notifyDataSetChanged();                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                showZone.setVisibility(View.VISIBLE);
                mAdapter.mListInfo=new ArrayList<ZoneSchoolList>();
                mAdapter.notifyDataSetChanged();                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * 显示进度
     */
    protected void showWaiting(String text) {
        // The dialog is built lazily and reused while open; hideWaiting nulls it, so the next call
        // builds a new one.
        if (waitingDialog == null) {
            waitingDialog = new Dialog(getActivity(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
            waitingDialog.setCancelable(true);
        }
        TextView msg = (TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        // Null or empty text falls back to the generic loading string.
        msg.setText(TextUtils.isEmpty(text) ? getString(R.string.loading) : text);
        waitingDialog.show();
    }

    /**
     * 隐藏进度
     */
    protected void hideWaiting() {
        if (waitingDialog != null) {
            // Nulling after cancel lets repeated hide calls from several exit paths do nothing.
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }

}
