/*
 * Shows a list of hot zone posts for the current, weekly or monthly period and lets the user open
 * one in a detail screen. Choosing a period tab, or pressing reload on the no-network page, shows
 * a waiting dialog, stores the period code in dataFlag and hands a ZoneListRunnable to RESTUtil,
 * which calls reqZoneList. onStart repeats the fetch for the last chosen period. reqZoneList
 * checks connectivity through mhandler, which swaps between the content view and the no-network
 * page, then fetches the list with the cached access token and replaces the adapter's list from
 * the callback. An item click records its index so onResume can ask the adapter to refresh that
 * row after the detail screen closes.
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

public class NewZoneHotFagment extends Fragment implements RefreshListView.IHListViewListener{

    private RefreshListView mListView;
    private ZoneListAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    private TextView showZone;
    private RadioButton nowRb,weekRb,monthRb;
    private RadioGroup statistics_rg;
    /**
     * Backing list handed to the adapter at construction; each successful non-empty response
     * replaces this reference with the response rows and assigns the same list to the adapter, so
     * both fields point at one list.
     */
    private List<ZoneSchoolList> minfos = new ArrayList<>();
    /**
     * Total count from the last successful response; it only decides whether the empty-state text
     * is hidden when rows came back.
     */
    private int mTotal;
    /**
     * Set when an item opens the detail screen; onResume consumes it once to refresh that row and
     * then clears it.
     */
    private boolean mSeeDetail;
    /**
     * Period code sent with the request: 1 current, 2 week, 3 month. It starts at 1 to match nowRb
     * being checked initially, and onStart reloads with whatever code the last tab click stored.
     */
    private int dataFlag=1;
    /** 当前缺省错误页的显示状态 */
    private LinearLayout no_net_pager;
    private RelativeLayout contentview_zone;
    private Button load_agin;

    /**
     * Created lazily by showWaiting and dropped by hideWaiting, so each waiting cycle builds a
     * fresh dialog.
     */
    private Dialog waitingDialog;
    /**
     * Chooses between the ES_STU_SDAY and ES_SDAY analytics event sets in
     * setUMengDataDistribution.
     */
    private boolean isStudentType;
    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static NewZoneHotFagment newInstance() {
        NewZoneHotFagment fragment = new NewZoneHotFagment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The client type decides both the analytics event set and which of two layouts is
        // inflated, so both layouts must supply every view id looked up below, or findViewById
        // returns null.
        isStudentType = AppUtil.getClientType(getActivity()).equals(ClientType.STUDENT);
        View contentView=inflater.inflate(
                AppUtil.getClientType(getActivity()).equals(ClientType.STUDENT)?R.layout.fragment_view_zone_hot_student:R.layout.fragment_view_zone_hot, container,false);
        mListView = (RefreshListView) contentView.findViewById(R.id.list_zone_topic);
        statistics_rg = (RadioGroup) contentView.findViewById(R.id.statistics_rg);
        nowRb = (RadioButton) contentView.findViewById(R.id.zone_now_rb);
        weekRb = (RadioButton) contentView.findViewById(R.id.zone_week_rb);
        monthRb = (RadioButton) contentView.findViewById(R.id.zone_month_rb);
        showZone = (TextView) contentView.findViewById(R.id.tv_no_zone);
        showZone.setText("当前还没有热门动态哦！");

        mImageFetcher = new ImageFetcher(getActivity(), 300);
        mImageFetcher.setLoadingImage(R.drawable.zone_img_default);
        mAdapter = new ZoneListAdapter(getActivity(),minfos,mImageFetcher,mListView);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setHListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // as the position is await from zero not headerview place so subtract one
                SharedUtil.putInt(getActivity(),"lastPosition",position -1);
                // Reads from the adapter's current list, which reqZoneList may have replaced; the
                // same shifted index is saved as lastPosition for onResume. Example: tapping the
                // first post gives position 1 and index 0.
                ZoneSchoolList info = mAdapter.mListInfo.get(position - 1);


                Intent intent = new Intent(getActivity(), ZoneDetailActivity.class);
                Bundle mBundle = new Bundle();
                // The whole item travels to ZoneDetailActivity as a Serializable extra under the
                // key zoneAll.
                mBundle.putSerializable("zoneAll", info);
                intent.putExtras(mBundle);
                startActivity(intent);
                // The flag is read by the next onResume, which follows the return from the detail
                // screen, so that row gets refreshed.
                mSeeDetail=true;
            }
        });

        // These calls override the setPullLoadEnable(true) above and leave both pull gestures off,
        // which is why onRefresh and onLoadMore are empty.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        // Checking nowRb matches the initial dataFlag of 1; setChecked does not fire the
        // OnClickListener, so no request is made here and the first fetch comes from onStart.
        nowRb.setChecked(true);
        nowRb.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Each tab follows the same steps: show the waiting dialog, store its period code,
                // queue the fetch, set the empty-state text for that period and report analytics
                // with a tab index one below the code.
                showWaiting(getString(R.string.zoneloading));
                dataFlag=1;
                RESTUtil.getRest().executeTask(new ZoneListRunnable(dataFlag));
                showZone.setText("当前还没有热门动态哦！");
                setUMengDataDistribution(0);
            }
        });
        weekRb.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showWaiting(getString(R.string.zoneloading));
                dataFlag=2;
                RESTUtil.getRest().executeTask(new ZoneListRunnable(dataFlag));
                showZone.setText("本周还没有热门动态哦！");
                setUMengDataDistribution(1);
            }
        });
        monthRb.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dataFlag=3;
                showWaiting(getString(R.string.zoneloading));
                RESTUtil.getRest().executeTask(new ZoneListRunnable(dataFlag));
                showZone.setText("本月还没有热门动态哦！");
                setUMengDataDistribution(2);
            }
        });

        no_net_pager = (LinearLayout) contentView.findViewById(R.id.no_net_pager);
        no_net_pager.setVisibility(View.GONE);//本来是隐藏
        contentview_zone = (RelativeLayout) contentView.findViewById(R.id.contentview_zone);
        load_agin = (Button) contentView.findViewById(R.id.load_agin);
        //页面点击重新加载
        load_agin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each checked tab reruns its own fetch with the same code its click handler
                // stores in dataFlag, so dataFlag needs no update and onStart still requests the
                // same period.
                if (nowRb.isChecked()){
                    showWaiting(getString(R.string.zoneloading));
                    RESTUtil.getRest().executeTask(new ZoneListRunnable(1));
                    showZone.setText("当前还没有热门动态哦！");
                    setUMengDataDistribution(0);
                }
                if (weekRb.isChecked()){
                    showWaiting(getString(R.string.zoneloading));
                    RESTUtil.getRest().executeTask(new ZoneListRunnable(2));
                    showZone.setText("本周还没有热门动态哦！");
                    setUMengDataDistribution(1);
                }
                if (monthRb.isChecked()){
                    showWaiting(getString(R.string.zoneloading));
                    RESTUtil.getRest().executeTask(new ZoneListRunnable(3));
                    showZone.setText("本月还没有热门动态哦！");
                    setUMengDataDistribution(2);
                }
            }
        });
        return contentView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Runs every time the fragment starts, including after returning from the detail screen,
        // without showing the waiting dialog; reqZoneList's hideWaiting then finds no dialog.
        RESTUtil.getRest().executeTask(new ZoneListRunnable(dataFlag));
    }

    /**
     * 判断是否网络问题
     *
     * @return true 的话说明有网络问题
     */
    protected boolean showNetError() {
        // 有缺省页面，且网络不好的情况下
        if (!AppUtil.checkNetState(getActivity())) {
            // Visibility changes are posted to mhandler rather than applied here, so they run on
            // mhandler's looper whichever thread calls this method.
            mhandler.sendEmptyMessage(1);
            return true;
        } else {
            mhandler.sendEmptyMessage(2);
            return false;
        }
    }

    /**
     * 按当前/一周/一个月标签及客户端类型上报统计事件
     *
     * @param tab 0 当前，1 一周，其他 一个月
     */
    private void setUMengDataDistribution(int tab) {
        // Any tab value other than 0 or 1 falls to the month event, e.g. 2 from the month tab.
        if (!isStudentType) {
            if (tab == 0) {
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_SDAY_HOT_CURRENT.name(), UMengDataDistribution.ES_SDAY_HOT_CURRENT.value());
            } else if (tab == 1) {
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_SDAY_HOT_WEEK.name(), UMengDataDistribution.ES_SDAY_HOT_WEEK.value());
            } else {
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_SDAY_HOT_MONTH.name(), UMengDataDistribution.ES_SDAY_HOT_MONTH.value());
            }
        } else {
            if (tab == 0) {
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_STU_SDAY_HOT_CURRENT.name(), UMengDataDistribution.ES_STU_SDAY_HOT_CURRENT.value());
            } else if (tab == 1) {
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_STU_SDAY_HOT_WEEK.name(), UMengDataDistribution.ES_STU_SDAY_HOT_WEEK.value());
            } else {
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_STU_SDAY_HOT_MONTH.name(), UMengDataDistribution.ES_STU_SDAY_HOT_MONTH.value());
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Message 1 shows the no-network page, 2 shows the content, and other
     * codes are ignored.
     */
    Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1://网络不可用，显示缺省页
                    contentview_zone.setVisibility(View.GONE);
                    no_net_pager.setVisibility(View.VISIBLE);
                    break;
                case 2://网络正常，显示内容
                    no_net_pager.setVisibility(View.GONE);
                    contentview_zone.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onRefresh(){

    }

    @Override
    public void onLoadMore(){

    }

    @Override
    public void onResume(){
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // The non-empty check avoids refreshing a row after the last fetch cleared the adapter;
        // lastPosition reads as 0 if nothing was stored.
        if (mSeeDetail && !mAdapter.mListInfo.isEmpty()){
            int positon = SharedUtil.getInt(getActivity(), "lastPosition",0);
            mAdapter.updateViewItem(positon,1);
            mSeeDetail = false;
        }
    }

    @SuppressWarnings("All")
    private void reqZoneList(int dataFlag) {
        // The cached login supplies the access token. Without it, or without a network, the method
        // only closes the waiting dialog and leaves the current list in place.
        final LoginResp mLoginResp=AppUtil.getCacheResp(getActivity(), LoginResp.class);
        // showNetError runs first and posts a visibility message in both outcomes, so the content
        // and no-network views are swapped even when the login check then returns early.
        if (showNetError()) {
            hideWaiting();
            return;
        } else if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        // The zone service is requested with the sday argument; the period code and the token are
        // the only inputs to the list call.
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ListResp<ZoneSchoolList>> mCall = mRestService.getZoneHotList(dataFlag,mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ListResp<ZoneSchoolList>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit) {
                if (response.isSuccess()){
                    ListResp<ZoneSchoolList> mListResp = response.body();
                    // A successful response with a null body leaves the list and the empty-state
                    // text untouched and only closes the dialog.
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        minfos = mListResp.getRows();
                        if (!minfos.isEmpty()) {
                            // Rows present with a total of 0 still show the list, but with the
                            // empty-state text visible; 3 rows with a total of 5 hides the text.
                            if (mTotal > 0) {
                                showZone.setVisibility(View.GONE);
                            } else {
                                showZone.setVisibility(View.VISIBLE);
                            }
                            mAdapter.mListInfo = minfos;
                            mAdapter.notifyDataSetChanged();
                        }else {
                            showZone.setVisibility(View.VISIBLE);
                            mAdapter.mListInfo = new ArrayList<>();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                else {
                     // On an HTTP error the helper reports the error body, then the list is
                     // emptied and the empty-state text shown, the same as on transport failure.
                     ErrorParseHelper.parseErrorMsg(getActivity(), response.errorBody());
                     showZone.setVisibility(View.VISIBLE);
                     mAdapter.mListInfo = new ArrayList<>();
                     mAdapter.notifyDataSetChanged();
                 }
                // Reached on every response path, so the dialog closes whether or not the list
                // changed.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport or conversion failure clears the list and shows the empty-state text
                // before logging the message.
                showZone.setVisibility(View.VISIBLE);
                mAdapter.mListInfo = new ArrayList<>();
                mAdapter.notifyDataSetChanged();
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }
    @SuppressWarnings("All")
    private void newReqZoneList(int dataFlag) {
        // Same guard and response handling as reqZoneList, except that the service comes from
        // getZoneService with no argument and the call is new_getZoneHotList.
        final LoginResp mLoginResp=AppUtil.getCacheResp(getActivity(), LoginResp.class);
        if (showNetError()) {
            hideWaiting();
            return;
        } else if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService();
        Call<ListResp<ZoneSchoolList>> mCall = mRestService.new_getZoneHotList(dataFlag,mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ListResp<ZoneSchoolList>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit) {
                if (response.isSuccess()){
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
                        }else {
                            showZone.setVisibility(View.VISIBLE);
                            mAdapter.mListInfo = new ArrayList<>();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                else {
                    ErrorParseHelper.parseErrorMsg(getActivity(), response.errorBody());
                    showZone.setVisibility(View.VISIBLE);
                    mAdapter.mListInfo = new ArrayList<>();
                    mAdapter.notifyDataSetChanged();
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                showZone.setVisibility(View.VISIBLE);
                mAdapter.mListInfo = new ArrayList<>();
                mAdapter.notifyDataSetChanged();
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }
    /**
     * Carries the period code captured when the task is built, so the request uses that code even
     * if dataFlag changes before run executes.
     */
    private class ZoneListRunnable implements Runnable {
        private int type;
        private ZoneListRunnable(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            reqZoneList(type);
        }
    }
    protected void showWaiting(String text) {
        if (waitingDialog == null) {
            waitingDialog = new Dialog(getActivity(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
            // Cancelable, so a back press can dismiss the dialog before the request finishes; the
            // field stays set until hideWaiting nulls it.
            waitingDialog.setCancelable(true);
        }

        TextView msg = (TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        // An empty or null text falls back to the generic loading string.
        msg.setText(TextUtils.isEmpty(text) ? getString(R.string.loading) : text);

        waitingDialog.show();
    }


    protected void hideWaiting(){
        // Does nothing when no dialog exists; nulling the field makes the next showWaiting build a
        // new dialog.
        if (waitingDialog != null) {
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }
}
