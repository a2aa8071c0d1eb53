/*
 * Shows a paged list of the users who liked one timeline entry, plus a title with the like count.
 * initParams must run first: it reads the entry id from the "KEY_ID" extra, loads the cached login
 * and logs an analytics event chosen by client type. The base list class calls loadDataAsync for
 * each page. It either ends paging from the stored total, or runs NewsRunnable on the REST
 * executor, which calls reqNewsList. The Retrofit callback updates mTotal, the field loadDataAsync
 * reads, sets the title and hands the rows to the adapter, which renders them in fillAdapterData.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.text.TextUtils;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneZanList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 赞列表
 */
public class ZoneZansActivity extends BaseXListViewActivity<ZoneZanList> {

    /**
     * Id of the timeline entry whose likes are fetched; null when the starting intent carries no
     * "KEY_ID" extra.
     */
    private String timelineId;

    private LoginResp        mLoginResp;

    /**
     * Total like count from the latest successful response; it stays 0 until then, which is why
     * page 1 is always requested.
     */
    private int              mTotal;
    @Override
    public void initParams() {
        super.initParams();

        timelineId = getIntent().getStringExtra("KEY_ID");
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT))
        {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_STU_SDAY_VIEWPRAISELIST.name(),
                    UMengDataDistribution.ES_STU_SDAY_VIEWPRAISELIST.value());
        }
        else
        {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_SDAY_VIEWPRAISELIST.name(),
                    UMengDataDistribution.ES_SDAY_VIEWPRAISELIST.value());
        }
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_zone_zan;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always goes to the server; later pages are skipped once earlier pages cover the
        // total. Example: pageSize 20, mTotal 45: page 3 tests 45 <= 40, false, so it loads; page
        // 4 tests 45 <= 60, true, so paging ends with an empty append and the no-likes message.
        if (1 != nextPage  &&  mTotal <= (nextPage - 1) * pageSize) {//根据返回数量来计算分页
            setLoadAllData(true);
            addDataToAdapter(null);
            showCustomNoData("还没人点过赞哦！");
        } else {
            // The request is started through RESTUtil's executor rather than directly on this
            // thread.
            RESTUtil.getRest().executeTask(new NewsRunnable(nextPage, pageSize));
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, ZoneZanList item,  boolean isScrolling) {
        String avatar = item.getAvatar();
        // An empty or null avatar URL falls back to the bundled default head image.
        if (TextUtils.isEmpty(avatar)) {
            mHolder.setImageResource(R.id.post_info_head, R.drawable.info_moren);
        } else {
            mHolder.setImageIconUrl(R.id.post_info_head, item.getAvatar(), 42);
        }

        // Only sex value 1 gets the male icon; every other value, including unset, gets the female
        // one.
        if (item.getSex() == 1) {
            mHolder.setImageResource(R.id.post_user_sex, R.drawable.ease_sex_male);
        } else {
            mHolder.setImageResource(R.id.post_user_sex, R.drawable.ease_sex_formale);
        }

        // The nickname is green for student clients and the standard text colour otherwise.
        mHolder.setText(R.id.post_info_username, item.getNickname())
                .setText(R.id.post_addtime, item.getZanTime())
                .setText(R.id.tv_zone_item_class, item.getComeFrom())
                .setTextColor(R.id.post_info_username,AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?getResources().getColor(R.color.student_style_green):getResources().getColor(R.color.text_color_01));
    }

    @Override
    public void onItemClick(ZoneZanList item) {
        // Rows without a user id cannot open a profile, so the tap is ignored.
        if (TextUtils.isEmpty(item.getUserId())) {
            return;
        }
        skipToActivity(ZoneUserListActivity.class,
                new String[]{"KEY_TITLE", "KEY_ID"},
                new String[]{item.getNickname() + "的主页", item.getUserId()});
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    /**
     * Carries the page arguments into the executor task, which simply forwards them to
     * reqNewsList.
     */
    private class NewsRunnable implements Runnable {

        private int nextPage;

        private int pageSize;

        private NewsRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqNewsList(nextPage, pageSize);
        }
    }

    private void reqNewsList(final int nextPage, int pageSize) {
        // Without a cached login no request is made, so this page gets no adapter update at all.
        if(mLoginResp==null)
        {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ListResp<ZoneZanList>> mCall = mRestService.getZoneZanList(timelineId, nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ListResp<ZoneZanList>>() {

            @Override
            public void onResponse(Response<ListResp<ZoneZanList>> response,
                                   Retrofit retrofit) {
                List<ZoneZanList> mNewsInfos = null;
                if (response.isSuccess()) {
                    ListResp<ZoneZanList> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // Uses the activity's getPageSize() rather than the pageSize argument.
                        // Example: total 45, page 3, size 20: 45 < 60, so no further pages are
                        // requested.
                        if (mTotal < nextPage  * getPageSize()) {//根据返回数量来计算分页
                            setLoadAllData(true);
                        }
                        mNewsInfos = mListResp.getRows();
                        // The count is shown in the title only when positive, e.g. "点赞的人(45)".
                        setMiddleTxt(mTotal > 0 ? "点赞的人(" + mTotal + ")" : "点赞的人");
                    } else {
                        showCustomNoData("还没人点过赞哦！");
                    }
                } else {
                    showCustomNoData("还没人点过赞哦！");
                    // The error body goes to ErrorParseHelper after the empty-state message is
                    // shown.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Every response path ends in exactly one adapter append, with null when no rows
                // were read.
                addDataToAdapter(mNewsInfos);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Transport failures append nothing and show the same empty-state message as an
                // empty result.
                addDataToAdapter(null);
                showCustomNoData("还没人点过赞哦！");
            }
        });
    }
}
