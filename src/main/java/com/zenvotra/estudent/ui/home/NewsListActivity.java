/*
 * Shows a paged news list and loads one page at a time from the "news" REST service. loadDataAsync
 * uses mTotal from the last response to decide whether another page exists. If one does, it queues
 * a NewsRunnable on the RESTUtil executor, which calls reqNewsList. That request sends the cached
 * login access token, stores the new total, marks the list fully loaded once the requested pages
 * cover it, and passes the rows, or null, to addDataToAdapter. Tapping an item opens the web
 * detail screen and increments its read count locally.
 */
package com.zenvotra.estudent.ui.home;

import com.velvatra.common.app.activity.DetailWebShareActivity;
import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.NewsInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NewsListActivity extends BaseXListViewActivity<NewsInfo> {
    /**
     * Total row count reported by the server. It is 0 until the first response, so before that
     * only page 1 passes the check in loadDataAsync.
     */
    private int mTotal;

    @Override
    protected void showNoData(String emptyMsg) {
        showCustomNoData("还没有内容哦", 2, R.drawable.list_noly1);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_main_news_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, NewsInfo item, boolean isScrolling) {
        mHolder.setText(R.id.news_title, item.getTitle())
                .setText(R.id.news_date, item.getCreateDateTime())
                .setText(R.id.news_desc, item.getDigest())
                .setText(R.id.news_count, item.getReadCount() + "阅读")
                .setImagePicUrl(R.id.news_pic, item.getPhotoUrl());
    }

    @Override
    public void onItemClick(NewsInfo item) {
        skipToActivity(DetailWebShareActivity.class, new String[]{"KEY_TITLE", "KEY_URL","KEY_IMG_URL"},
                new String[]{"新闻资讯", item.getContentUrl(), item.getPhotoUrl()});
        // Only the in-memory count is incremented and the list redrawn, so the "阅读" label rises at
        // once without a new request.
        item.setReadCount(item.getReadCount() + 1);
        getAdapter().notifyDataSetChanged();
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NEWSDETAIL.name(), UMengDataDistribution.ES_MAIN_NEWSDETAIL.value());
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Pages are 1-based. Example: with pageSize 10 and mTotal 25, page 3 passes because 25 >
        // 20, while page 4 fails because 25 > 30 is false, so the list is marked fully loaded and
        // given null.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new NewsRunnable(nextPage, pageSize));
        } else {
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
    public void initParams() {
        super.initParams();
    }

    private void reqNewsList(final int nextPage, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login, no request is made and the adapter receives nothing.
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("news");

        Call<ListResp<NewsInfo>> mCall = mRestService.getNewsInfo(mLoginResp.getAccessToken(), pageSize, nextPage);
        mCall.enqueue(new Callback<ListResp<NewsInfo>>() {
            @Override
            public void onResponse(Response<ListResp<NewsInfo>> response, Retrofit retrofit) {
                List<NewsInfo> mNewsInfos = null;
                if (response.isSuccess()) {
                    ListResp<NewsInfo> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();//纪录能加载的最大的数量
                        // Example: total 25, page 3, page size 10. Since 25 < 30, no further page
                        // is requested after this one is added.
                        if (mTotal < (nextPage * getPageSize())) {
                            setLoadAllData(true);
                        }
                        mNewsInfos = mListResp.getRows();
                    }
                } else {
                    // 解析错误信息
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Also reached on an HTTP error or an empty body, with null, so the adapter's
                // loading state always gets an answer.
                addDataToAdapter(mNewsInfos);
            }

            @Override
            public void onFailure(Throwable throwable) {
                addDataToAdapter(null);
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
            }
        });
    }

    /**
     * Carries the page arguments onto the executor thread so that reqNewsList can be run there.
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

}
