/*
 * Shows one user's feed as a pull-to-refresh list, with a profile header above it and a chat /
 * add-contact row driven by that user's IM id. The base activity drives the flow: initParams reads
 * the title and user id from the intent, onCenterViewCreated binds the views, and setData builds
 * the header and adapter before queuing two background requests. One request is for the profile
 * detail and one is for the first ten feed rows. Retrofit callbacks then fill the header, the
 * count labels and the adapter. Refresh, load-more, a changed intent and the retry hook all call
 * the same list request again with a different row count.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.ease.DemoHelper;
import com.velvatra.common.ease.ui.ChatActivity;
import com.velvatra.common.ease.ui.LinkmanDetailsActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.FunctionEditPopupWindow;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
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
 * Hosts the feed list and receives pull-to-refresh and load-more callbacks from RefreshListView
 * through IHListViewListener.
 */
public class ZoneUserListActivity extends BaseTitleActivity implements RefreshListView.IHListViewListener {

    private String title;
    private String userId;
    private RefreshListView mListView;
    private TextView mNoZone;
    private TextView mZoneNum;
    private TextView mTalkTv, mContackTv;
    private ImageView mTalkIv, mContackIv;
    private RelativeLayout mTalkLayout, mContackLayout;
    private LinearLayout chatContactRow;
    /**
     * Load-more page counter, starting at 1. It only sets the row count asked for, as 10 times
     * page.
     */
    private int page = 1;
    private ZoneListAdapter mAdapter;
    /**
     * Rows currently shown. Each successful non-empty response replaces this list and hands the
     * same list to the adapter.
     */
    private List<ZoneSchoolList> minfos = new ArrayList<ZoneSchoolList>();
    /**
     * Number of rows in the last response, not the server's total. It is compared with the
     * requested size to decide whether more rows exist.
     */
    private int mTotal;
    private View headView;
    private ViewHeadHolder mHolder;
    private ZoneSchoolList mInfo;
    /**
     * Set when a row opens the detail screen, so that onResume refreshes that one row when the
     * user comes back.
     */
    private boolean mSeeDetail;
    /**
     * Server total from the last list response, lowered by one on each delete reported by the
     * adapter. For example, a total of 12 followed by one delete shows 11.
     */
    private int currentNum;

    private ImageFetcher mImageFetcher;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_view_zone_users_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mListView = (RefreshListView) findViewById(R.id.list_zone_topic);
        mNoZone = (TextView) findViewById(R.id.tv_no_zone);
        mZoneNum = (TextView) findViewById(R.id.zone_user_nums);
        mTalkTv = (TextView) findViewById(R.id.tv_zone_talk);
        mContackTv = (TextView) findViewById(R.id.tv_zone_add_contact);
        mTalkIv = (ImageView) findViewById(R.id.iv_zone_talk);
        mContackIv = (ImageView) findViewById(R.id.iv_add_contact);
        mTalkLayout = (RelativeLayout) findViewById(R.id.rlyt_zone_talk);
        mContackLayout = (RelativeLayout) findViewById(R.id.rlyt_zone_add_contact);
        chatContactRow = (LinearLayout) findViewById(R.id.layout_zone_list_contack);
        // Students get green text and student-styled icons on the chat and contact buttons. Other
        // client types keep the layout defaults.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            mTalkTv.setTextColor(getResources().getColor(R.color.student_style_green));
            mTalkIv.setImageResource(R.drawable.zone_talk_student);
            mContackTv.setTextColor(getResources().getColor(R.color.student_style_green));
            mContackIv.setImageResource(R.drawable.zone_add_contact_student);
        }

        mImageFetcher = new ImageFetcher(getActivity(), 300);
        mImageFetcher.setLoadingImage(R.drawable.zone_img_default);

        // Load-more is left off here and only switched on once a response returns at least one
        // row.
        mListView.setPullLoadEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setHListViewListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long arg3) {
                // Positions 0 and 1 are rows placed ahead of the data, so taps on them are
                // ignored. The first feed item is position 2.
                if (position < 2) {
                    return;
                }
                // The data index is saved so onResume can update the same row later. For example,
                // tapping position 5 saves 3 and opens item 3 of the adapter's list.
                SharedUtil.putInt(getContext(), "lastPosition", position - 2);
                ZoneSchoolList info = mAdapter.mListInfo.get(position - 2);
                Intent intent = new Intent(getActivity(), ZoneDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("zoneAll", info);
                intent.putExtras(mBundle);
                startActivity(intent);
                mSeeDetail = true;
            }
        });

        mListView.setOnScrollListener(new RefreshListView.OnXScrollListener() {

            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // The floating count label appears only once the first visible row is past index
                // 1. This is when the two leading rows have scrolled away and the header's own
                // count label is no longer in view.
                if (firstVisibleItem > 1) {
                    mZoneNum.setVisibility(View.VISIBLE);
                } else {
                    mZoneNum.setVisibility(View.GONE);
                }
            }
        });
        mZoneNum.setVisibility(View.GONE);
    }


    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        // Both values come from the launching intent. The title drives header visibility and the
        // text shown in the middle of the title bar.
        title = getIntent().getStringExtra("KEY_TITLE");
        userId = getIntent().getStringExtra("KEY_ID");
        // Records an analytics event whose key depends on whether the client is a student or not.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_MINELIST.name(),
                    UMengDataDistribution.ES_STU_SDAY_MINELIST.value());
        } else {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_MINELIST.name(),
                    UMengDataDistribution.ES_SDAY_MINELIST.value());
        }

    }

    @Override
    public void setData() {
        // For the personal-feed title, students see the "my feed" text in the middle, and teachers
        // see an empty middle text plus the same text as the head title. Any other title is shown
        // as it is.
        if (title.equals("个人动态")) {
            setMiddleTxt(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? "我的动态" : "");
            if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                setHeadTitle_Text("我的动态");
            }
        } else {
            setMiddleTxt(title);
        }
        // The header must be added before setAdapter so it sits above the rows. onNewIntent
        // removes the old header before calling back here.
        addHeadView();
        mAdapter = new ZoneListAdapter(getActivity(), minfos, mImageFetcher, mListView);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnDelleteListener(new ZoneListAdapter.DeleteZonelistener() {

            @Override
            public void deleteSeccess() {
                // The delete callback only adjusts the local counter and both count labels. The
                // row list itself is left to the adapter.
                currentNum = currentNum - 1;
                mHolder.mZoneNum.setText("个人动态 (" + currentNum + ")");
                mZoneNum.setText("个人动态 (" + currentNum + ")");
            }
        });
        // The profile detail and the first page of ten rows are requested in parallel. Only the
        // list request hides the waiting dialog that is shown here.
        RESTUtil.getRest().executeTask(mreqDetailRunnable);
        showWaiting("", true);
        RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, 10));
    }

    /**
     * Wraps reqDetail so it can be handed to the REST executor, both from setData and from
     * tryLoadDataAgin.
     */
    Runnable mreqDetailRunnable = new Runnable() {

        @Override
        public void run() {
            reqDetail();
        }
    };

    /**
     * Inflates the profile header and caches its views in mHolder so reqDetail and the list
     * callback can fill them later. The user block is hidden on the personal-feed title.
     */
    private void addHeadView() {
        headView = getLayoutInflater().inflate(R.layout.layout_view_zone_header, null);
        mHolder = new ViewHeadHolder();
        mHolder.mUserIcon = (CircleImageView) headView.findViewById(R.id.my_user_icon);
        mHolder.mUserName = (TextView) headView.findViewById(R.id.my_user_name);
        mHolder.mDeptName = (TextView) headView.findViewById(R.id.my_user_dept);
        mHolder.mZoneNum = (TextView) headView.findViewById(R.id.zone_user_nums);
        mHolder.mSex = (ImageView) headView.findViewById(R.id.my_user_sex);
        mHolder.layout = (RelativeLayout) headView.findViewById(R.id.layout_user);
        if (title.equals("个人动态")) {
            mHolder.layout.setVisibility(View.GONE);
        }
        // The header background depends on whether the client is a student.
        mHolder.layout.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.new_my_backgroud_student : R.drawable.new_my_backgroud);
        mListView.addHeaderView(headView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        title = getIntent().getStringExtra("KEY_TITLE");
        String newUid = getIntent().getStringExtra("KEY_ID");
        // The screen is rebuilt only when a different user id arrives. The old header is removed
        // first because setData adds a fresh one each time, which would otherwise leave two
        // headers.
        if (!newUid.equals(userId)) {
            userId = newUid;
            mListView.removeHeaderView(headView);
            setData();
        }
    }

    /**
     * Holds the header's child views so the network callbacks can update them without looking them
     * up again.
     */
    class ViewHeadHolder {
        private CircleImageView mUserIcon;
        private ImageView mSex;
        private TextView mUserName;
        private TextView mDeptName;
        private TextView mZoneNum;
        private RelativeLayout layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // After returning from a detail screen, the stored index is passed to updateViewItem along
        // with the same offset of 2 used in the click handler. The update is skipped when the list
        // is empty.
        if (mSeeDetail && !mAdapter.mListInfo.isEmpty()) {
            int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
            mAdapter.updateViewItem(positon, 2);
            mSeeDetail = false;
        }
    }


    /**
     * Fetches the viewed user's profile with the cached access token. It stops quietly when there
     * is no network or no cached login.
     */
    private void reqDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError()) {
            return;
        }
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ZoneSchoolList> mCall = mRestService.getMyDetail(
                mLoginResp.getAccessToken(), userId);
        mCall.enqueue(new retrofit.Callback<ZoneSchoolList>() {
            @Override
            public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ZoneSchoolList mListResp = response.body();
                    if (mListResp != null) {
                        // Fills the header from the profile, using the female icon when sex is 0
                        // and the male icon for any other value. It then sets up the chat and
                        // contact buttons for this user.
                        mInfo = mListResp;
                        mHolder.mUserName.setText(mInfo.getNickname());
                        mHolder.mDeptName.setText(mInfo.getComeFrom());
                        EaseUserUtils.setUserWebAvatar(getContext(), mInfo.getAvatar(), mHolder.mUserIcon);
                        if (mInfo.getSex() == 0) {
                            mHolder.mSex.setImageResource(R.drawable.ease_sex_formale);
                        } else {
                            mHolder.mSex.setImageResource(R.drawable.ease_sex_male);
                        }
                        addContact(mInfo);
                    }

                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * Captures one list request's arguments so the call can run on the REST executor. Refresh,
     * load-more, setData and retry each create a new instance.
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
     * Loads the feed rows with the cached access token. The waiting dialog is hidden on each early
     * return and on every callback path, so the dialog shown by setData never stays up.
     */
    private void reqZoneList(String uId, int pageIndex, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError()) {
            hideWaiting();
            return;
        }
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ListResp<ZoneSchoolList>> mCall = mRestService.getZoneUsersList(uId, pageIndex, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ListResp<ZoneSchoolList>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<ZoneSchoolList> mListResp = response.body();
                    if (mListResp != null) {
                        // For example, a request for 20 rows that returns 14 sets mTotal to 14.
                        // The page-size check below then turns load-more off.
                        mTotal = mListResp.getRows().size();
                        if (mTotal > 0) {
                            // The response rows replace the shown list instead of being appended,
                            // because load-more asks again from index 1 with a larger page size.
                            minfos = mListResp.getRows();
                            mListView.stopLoadMore();
                            mListView.stopRefresh();
                            mListView.setPullLoadEnable(true);
                            mAdapter.mListInfo = minfos;
                            // Both count labels show the server's total. currentNum takes the same
                            // value so later deletes count down from it.
                            mHolder.mZoneNum.setText("个人动态 (" + mListResp.getTotal() + ")");
                            mZoneNum.setText("个人动态 (" + mListResp.getTotal() + ")");
                            currentNum = mListResp.getTotal();
                            // Load-more is switched off when fewer rows come back than were
                            // requested, meaning the whole list has been received.
                            if (mTotal < pageSize) {
                                mListView.setPullLoadEnable(false);
                            }
                            // Both paths notify the adapter. Load-more also moves the selection
                            // to the last visible row.
                            if (isLoad) {
                                mAdapter.notifyDataSetChanged();
                                mListView
                                        .setSelection(mListView.getLastVisiblePosition());
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                            hideNoData();
                        } else {
                            // An empty response shows the no-data view and blocks load-more.
                            showCustomNoData("太冷清了，快去发布动态吧~", 2, R.drawable.ic_nodata_img);
                            mListView.setPullLoadEnable(false);
                        }
                    }
                } else {
                    // A non-success response also shows the no-data view before the error body is
                    // parsed into a message.
                    showCustomNoData("太冷清了，快去发布动态吧~", 2, R.drawable.ic_nodata_img);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // These run after every response, so the refresh and load-more indicators stop
                // whether or not rows arrived.
                mListView.stopRefresh();
                mListView.stopLoadMore();
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                mListView.stopRefresh();
                mListView.stopLoadMore();
                hideWaiting();
                // On a transport failure, rows already on screen are kept. The no-data view
                // appears only when nothing has been loaded yet.
                if (minfos.isEmpty()) {
                    showCustomNoData("太冷清了，快去发布动态吧~", 2, R.drawable.ic_nodata_img);
                }
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Tells the list callback whether the response came from load-more, so it can move the
     * selection after the update.
     */
    private boolean isLoad;

    @Override
    public void onRefresh() {
        // A refresh resets to the first ten rows, the page counter and the load-more flag.
        isLoad = false;
        page = 1;
        RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, 10));
    }

    /**
     * Load-more asks for page * 10 rows from index 1 rather than for the next page. For example,
     * the second pull requests rows 1 through 20, and the response replaces the whole list.
     */
    @Override
    public void onLoadMore() {
        page++;
        isLoad = true;
        RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, page * 10));
    }

    /**
     * Sets up the chat and contact buttons for the profile being viewed. Chat opens ChatActivity
     * with the user's IM id and nickname.
     */
    public void addContact(final ZoneSchoolList mInfo) {
        // The chat/contact row is hidden when the profile belongs to the signed-in IM user, or
        // when the title is the "my feed" text.
        if (DataConvertUtils.StringIsNullConvert(EMChatManager.getInstance().getCurrentUser(), "")
                .equals(mInfo.getImId()) || "我的动态".equals(title)) {
            chatContactRow.setVisibility(View.GONE);
        }
        mTalkLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                skipToActivity(ChatActivity.class, new String[]{"userId", "title"}, new String[]{mInfo.getImId(), mInfo.getNickname()});
            }
        });

        // If the IM id is already in the contact list, the button shows the friend state and opens
        // the contact's details. Otherwise it opens a popup to send a friend request.
        if (DemoHelper.getInstance().getContactList().containsKey(mInfo.getImId())) {
            mContackIv.setImageResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.zone_contact_student : R.drawable.zone_contact);
            mContackTv.setText("已是好友");
            mContackTv.setTextColor(getResources().getColor(R.color.text_color_03));
            mContackLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    skipToActivity(LinkmanDetailsActivity.class, new String[]{"userId"}, new String[]{mInfo.getImId()});

                }
            });
        } else {
            mContackLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View arg0) {
                    FunctionEditPopupWindow popupWindow = new FunctionEditPopupWindow(getContext()) {
                        @Override
                        public void chooseTwo() {
                            super.chooseTwo();
                            try {
                                String reason = getContent();
                                EMContactManager.getInstance().addContact(mInfo.getImId(), reason);
                                ZoneUserListActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        String s1 = ZoneUserListActivity.this.getResources().getString(R.string.send_successful);
                                        ToastManager.getInstance(ZoneUserListActivity.this.getContext()).show(s1);
                                    }
                                });
                            } catch (final EaseMobException e) {
                                ZoneUserListActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        String s2 = ZoneUserListActivity.this.getResources().getString(R.string.Request_add_buddy_failure);
                                        ToastManager.getInstance(ZoneUserListActivity.this.getApplicationContext()).show(s2 + e.getMessage());
                                    }
                                });
                            }
                        }
                    };
                    // The popup is anchored to this activity's decor view.
                    popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
                }
            });
        }
    }

    /**
     * The retry hook repeats the two requests from setData but reuses the existing header and
     * adapter.
     */
    @Override
    public void tryLoadDataAgin() {
        RESTUtil.getRest().executeTask(mreqDetailRunnable);
        showWaiting("", true);
        RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, 10));
    }
}
