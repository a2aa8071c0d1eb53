/*
 * Shows the alumni-circle posts a user has liked in a pull-to-refresh list and opens a post's
 * detail screen on tap. The view is built and the first request is sent once, when the view is
 * first created; refresh and load-more then send further requests through a Runnable that calls
 * reqZoneList. That request's callback replaces the adapter's list and turns load-more on or off.
 * The fields page, isLoad and mSeeDetail are shared between the list listeners, onResume and the
 * network callback.
 */
package com.velvatra.common.nativepage.myfrg.tabfrg;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.velvatra.commonlib.applib.imageselector.zone.adapter.LikeZoneListAdapter;
import com.velvatra.commonlib.applib.imageselector.zone.refresh.RefreshListView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 赞的校友圈
 */

public class LikeAlumniCircleFragment extends Fragment implements RefreshListView.IHListViewListener {

    /**
     * Cached root view, so later onCreateView calls return the same view without inflating it
     * again or reloading data.
     */
    private View mFragmetnView = null;
    private TextView mNoZone;    //没有校友圈的提示
    private String userId;
    /**
     * Number of 10-row pages the user has asked for; the response handler compares the row count
     * against page * 10.
     */
    private int page = 1;
    /**
     * Replaced by each non-empty response rather than appended to, and also handed to the adapter
     * as its mListInfo.
     */
    private List<ZoneSchoolList> minfos = new ArrayList<ZoneSchoolList>();
    private RefreshListView mListView;
    private LikeZoneListAdapter mAdapter;
    private int mRowCount;
    /**
     * Set when a row opens the detail screen, so onResume refreshes that row once the user comes
     * back.
     */
    private boolean mSeeDetail;
    private ImageFetcher mImageFetcher;
    /**
     * True while the latest request came from load-more, which changes how the response is shown
     * and whether a failure rolls page back.
     */
    private boolean isLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mFragmetnView == null) {
            mFragmetnView = inflater.inflate(R.layout.fragment_likealumnicircle_layout, container, false);
            initViews(mFragmetnView);
            loadDatas();
        }
        return mFragmetnView;
    }

    private void initViews(View view) {
        mListView = (RefreshListView) view.findViewById(R.id.list_zone_topic);
        mNoZone = (TextView) view.findViewById(R.id.tv_no_zone_left);
        mNoZone.setText("我还没有校友圈相关点赞哦~");
        mImageFetcher = new ImageFetcher(getActivity(), 300);
        mImageFetcher.setLoadingImage(R.drawable.zone_img_default);
        setNoDataUi();        //首次进入该页面，显示无数据提示语
        mAdapter = new LikeZoneListAdapter(getActivity(), minfos,
                mImageFetcher, mListView);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setHListViewListener(this);
        //设置监听器
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                //将当前点击item保存
                SharedUtil.putInt(getContext(), "lastPosition", position - 1);
                // List positions are one ahead of adapter indexes, so a tap on position 3 reads
                // item 2, the same index saved just above.
                ZoneSchoolList info = mAdapter.mListInfo.get(position - 1);
                Intent intent = new Intent(getActivity(), ZoneDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("zoneAll", info);
                intent.putExtras(mBundle);
                startActivity(intent);
                mSeeDetail = true;
            }
        });
        // Load-more stays off until the first non-empty response turns it back on.
        mListView.setPullLoadEnable(false);
        /**-------数据统计----------**/
        if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_MINEPRIASE.name(), UMengDataDistribution.ES_STU_SDAY_MINEPRIASE.value());
        } else {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_MINEPRIASE.name(), UMengDataDistribution.ES_SDAY_MINEPRIASE.value());
        }
    }

    private void loadDatas() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("xyq_key");
            // Without arguments, no user id is stored and nothing is requested; otherwise the
            // first 10 rows are fetched.
            RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, 10));
        }
    }

    public void setNoDataUi() {
        Drawable drawableTop = getResources().getDrawable(R.drawable.ic_nodata_img);
        // Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
        // draws nothing without them.
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
        mNoZone.setCompoundDrawables(null, drawableTop, null, null);
        mNoZone.setCompoundDrawablePadding(6);
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // Runs only after a detail visit, and only when the adapter holds rows; if it is empty,
        // the flag stays set for a later resume.
        if (mSeeDetail) {
            if (!mAdapter.mListInfo.isEmpty()) {
                // Reads the adapter index saved in onItemClick, or 0 if none was saved.
                int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
                mAdapter.updateViewItem(positon, 1);
                mSeeDetail = false;
            }
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        isLoad = false;
        page = 1;
        // A refresh asks again for the first 10 rows, and the response replaces whatever the list
        // held.
        RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, 10));
    }

    //上拉加载更多
    @Override
    public void onLoadMore() {
        page++;
        isLoad = true;
        // Rather than asking for a next page, the request starts at index 1 with a larger size, so
        // page 3 asks for 30 rows and the whole list is replaced.
        RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, page * 10));
    }

    /**
     * Carries the request arguments to reqZoneList when the REST helper runs the task.
     */
    private class ZoneListRunnable implements Runnable {
        private String uId;
        private int pageIndex;
        private int pageSize;

        private ZoneListRunnable(String uId, int pageIndex, int pageSize) {
            this.uId = uId;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqZoneList(uId, pageIndex, pageSize);
        }
    }

    /**
     * 校友圈列表
     */
    private void reqZoneList(String uId, int pageIndex, int pageSize) {
        // Without a cached login, it returns before any request, so no token is sent and the list
        // is left as it was.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest()
                .getZoneService("sday");
        Call<ListResp<ZoneSchoolList>> mCall = mRestService.getZoneZansList(uId, pageIndex,
                pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<ZoneSchoolList>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    //成功
                    ListResp<ZoneSchoolList> mListResp = response.body();
                    if (mListResp != null) {
                        // The row count drives both the empty check and the end-of-list check
                        // below.
                        mRowCount = mListResp.getRows().size();
                        if (mRowCount > 0) {
                            minfos = mListResp.getRows();
                            mListView.stopLoadMore();
                            mListView.stopRefresh();
                            mListView.setPullLoadEnable(true);
                            // The adapter is pointed at the new list, then notified below in both
                            // branches.
                            mAdapter.mListInfo = minfos;
                            //当返回的数据小于初始值10 时， 底部显示没有更多了
                            if (mRowCount < page * 10) {
                                mListView.setPullLoadEnable(false);
                            }
                            //上拉加载更多率定位到Position
                            if (isLoad) {
                                // For load-more, the list is notified and then jumps to the last
                                // visible row.
                                mAdapter.notifyDataSetChanged();
                                mListView.setSelection(mListView.getLastVisiblePosition());
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            mNoZone.setVisibility(View.GONE);
                        } else {
                            // An empty result turns off both pull directions and shows the no-data
                            // hint.
                            mListView.setPullLoadEnable(false);
                            mListView.setPullRefreshEnable(false);
                            mNoZone.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //错误码
                    if (isLoad) {
                        // Undoing the increment from onLoadMore means the next load-more asks for
                        // the same size again.
                        page--;
                    }
                    mListView.stopLoadMore();
                    mNoZone.setVisibility(View.VISIBLE);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Runs after both success and error responses, so the refresh header always
                // closes.
                mListView.stopRefresh();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // The network-failure path applies the same page rollback and list reset as an
                // error response.
                if (isLoad) {
                    page--;
                }
                mListView.stopLoadMore();
                mListView.stopRefresh();
                mNoZone.setVisibility(View.VISIBLE);
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }
}
