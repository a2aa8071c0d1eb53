/*
 * Lists the alumni-circle comments of the cached login's account, page by page, in a list with
 * pull-to-refresh and pull-to-load. Two requests run side by side: reqDetail fetches the profile
 * that supplies the avatar, sex, nickname and origin on every row, and reqNewsList fetches one
 * page of comments. The isProfileReady and isListReady flags make sure rows reach the adapter only
 * after both responses have arrived, in either order. Paging stops once the server total is
 * reached, and tapping a row opens its post unless the note marks it as deleted.
 */
package com.velvatra.common.nativepage.myfrg.tabfrg;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseXListViewFragment;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneCommentList;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneUserListActivity;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CommentsAlumniCircleFragment extends BaseXListViewFragment<ZoneCommentList> {

    /**
     * The server's total comment count, used by loadDataAsync and reqNewsList to decide whether
     * more pages exist.
     */
    private int mTotal;
    /**
     * Rows from the latest list response, reset to null when each response arrives. They are kept
     * here while the profile is pending, so reqDetail can add them later.
     */
    private List<ZoneCommentList> mNewsInfos;
    /**
     * isProfileReady marks a successful profile response, and isListReady marks a successful list
     * response. Whichever callback finds the other flag already set adds the rows, then clears
     * isListReady; the profile stays valid for later pages.
     */
    private boolean isProfileReady = false;
    private boolean isListReady = false;
    /**
     * Profile applied to every row in fillAdapterData. Rows are only added after isProfileReady is
     * set, so this is non-null by the time a row is filled.
     */
    private ZoneSchoolList mInfo;
    /**
     * Reloaded from cache at the start of each request. The avatar tap reads its account id.
     */
    private LoginResp mLoginResp;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void showNoData(String emptyMsg) {
        // The teacher and other branches differ only in the message text.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            showCustomNoData("我还没有校友圈相关评论哦~~", 2, R.drawable.ic_nodata_img);
        } else {
            showCustomNoData("我还没有校友圈相关评论哦~", 2, R.drawable.ic_nodata_img);
        }
    }


    @Override
    public void initParams() {
        super.initParams();
        //        先请求头部数据
        RESTUtil.getRest().executeTask(mreqDetailRunnable);
        // Logs a different analytics event for students than for every other client type.
        if (ClientType.STUDENT == AppUtil.getClientType(this.getContext())) {
//            学生端
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_MINECOMMENT.name(), UMengDataDistribution.ES_STU_SDAY_MINECOMMENT.value());
        } else {
//            教师端
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_MINECOMMENT.name(), UMengDataDistribution.ES_SDAY_MINECOMMENT.value());
        }
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_zone_my_comment;
    }


    @Override
    public void fillAdapterData(ViewHolder mHolder, ZoneCommentList info, boolean isLockScrolling) {
        // User fields come from the profile mInfo rather than from the row, because every row is
        // the same account's comment.
        String usericon = mInfo.getAvatar();
        if (TextUtils.isEmpty(usericon)) {
            mHolder.setImageResource(R.id.post_info_head, R.drawable.info_moren);
        } else {
            mHolder.setImageIconUrl(R.id.post_info_head, usericon, 42);
        }
        if (mInfo.getSex() == 1) {
            mHolder.setImageResource(R.id.post_user_sex, R.drawable.ease_sex_male);
        } else {
            mHolder.setImageResource(R.id.post_user_sex, R.drawable.ease_sex_formale);
        }

        mHolder.setText(R.id.post_info_username, mInfo.getNickname())
                .setText(R.id.post_addtime, info.getTime())
                .setText(R.id.tv_zone_item_class, mInfo.getComeFrom())
                .setCharSequenceText(R.id.zone_comment_content_tv, info.getContent())
                .setCharSequenceText(R.id.zone_comment_commont_tv, info.getNote())
                .setTextColor(R.id.post_info_username, AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? getResources().getColor(R.color.text_color_01) : getResources().getColor(R.color.text_color_01))
                .setBackgroundColor(R.id.zone_comment_commont_tv, AppUtil.getClientType(getContext()).equals(ClientType.TEACHER) ? getResources().getColor(R.color.color_bg_zonemyt) : getResources().getColor(R.color.color_bg_zonemy));
        mHolder.setOnClickListener(R.id.post_info_head, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the user list screen with the cached account id as
                // KEY_ID.
                skipToActivity(ZoneUserListActivity.class, new String[]{"KEY_TITLE", "KEY_ID"}, new String[]{" 我的动态", mLoginResp.getAccountId()});
            }
        });
    }

    @Override
    public void onItemClick(ZoneCommentList item) {
        // This local variable shadows the mInfo field. Only the timeline id is set, and that id is
        // what the detail screen receives under zoneAll.
        ZoneSchoolList mInfo = new ZoneSchoolList();
        mInfo.setTimelineId(item.getTimelineId());
        // A note equal to this fixed text shows a toast instead of opening a post that no longer
        // exists.
        if (item.getNote().equals("该动态已被删除")) {
            ToastManager.getInstance(getContext()).show("该动态已被删除，请查看其他动态吧");
        } else {
            skipToActivity(ZoneDetailActivity.class, "zoneAll", mInfo);
        }
    }

    @Override
    public void loadDataAsync(int mCurrentPage, int pageSize) {
        // Page 1 is always requested, and later pages only while earlier pages have not covered
        // the total. For example, with mTotal 25 and pageSize 10, page 3 needs 20 < 25 and is
        // requested, while page 4 needs 30 < 25 and ends paging.
        if (1 == mCurrentPage ||  mTotal > (mCurrentPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new NewsRunnable(mCurrentPage, pageSize));
        } else {
            // Marks paging complete and passes null to the adapter so the base list can finish its
            // load state without new rows.
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }


    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }


    @Override
    public void tryLoadDataAgin() {
        // Clears both flags so a fresh list response waits for the fresh profile instead of
        // pairing with state from the failed attempt.
        isListReady = isProfileReady = false;
        super.tryLoadDataAgin();
        RESTUtil.getRest().executeTask(mreqDetailRunnable);

    }

    private class NewsRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private NewsRunnable(int nextPage, int pageSize) {
            // Cleared when the task is built, before it is queued, so rows from an earlier page
            // are not added when only the profile arrives.
            isListReady = false;
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqNewsList(nextPage, pageSize);
        }
    }

    Runnable mreqDetailRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before each profile request, so reqNewsList holds its rows until this
            // request succeeds.
            isProfileReady = false;
            reqDetail();
        }
    };

    /**
     * 请求列表获得数据
     */
    private void reqNewsList(final int nextPage, int pageSize) {
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // If showNetError reports true, no list request is made.
        if (showNetError()) {
            return;
        }
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ListResp<ZoneCommentList>> mCall = mRestService.getZoneCommentsList(mLoginResp.getAccountId(), nextPage, pageSize,
                mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<ZoneCommentList>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneCommentList>> response, Retrofit retrofit) {
                mNewsInfos = null;
                if (response.isSuccess()) {
                    ListResp<ZoneCommentList> mListResp = response.body();
                    if (mListResp != null) {
                        isListReady = true;
                        mTotal = mListResp.getTotal();
                        // Marks the last page. For example, with mTotal 25, page 3 and page size
                        // 10, 25 < 30 ends paging.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        mNewsInfos = mListResp.getRows();
                        if (!mNewsInfos.isEmpty()) {
                            // If the profile has not arrived yet, the rows stay in mNewsInfos with
                            // isListReady set, and reqDetail adds them when the profile lands.
                            if (isProfileReady) {
                                addDataToAdapter(mNewsInfos);
                                isListReady = false;
                            }
                        } else {
                            // A successful but empty page shows the no-data view instead of adding
                            // rows.
                            showNoData("");
                        }
                    } else {
                        showNoData("");
                    }
                } else {
                    showNoData("");
                    ErrorParseHelper.parseErrorMsg(getContext(), response
                            .errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                // Passing null lets the base list end its loading state before the no-data view is
                // shown.
                addDataToAdapter(null);
                showNoData("");
                hideWaiting();
            }
        });
    }


    private void reqDetail() {
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login, isProfileReady stays false, so list rows are never added.
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ZoneSchoolList> mCall = mRestService.getMyDetail(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ZoneSchoolList>() {
            @Override
            public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    // Set only when a profile body is present.
                    ZoneSchoolList mListResp = response.body();
                    if (mListResp != null) {
                        mInfo = mListResp;
                        isProfileReady = true;
                        // The list arrived first, so its stored rows are added now and the flag is
                        // cleared so they are not added twice.
                        if (isListReady) {
                            addDataToAdapter(mNewsInfos);
                            isListReady = false;
                        }
                    }
                } else {
                    // A failed profile response only reports the error; isProfileReady stays
                    // false, so pending rows are not shown.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
            }
        });
    }


}
