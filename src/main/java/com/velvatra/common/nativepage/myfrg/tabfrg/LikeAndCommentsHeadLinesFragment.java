/*
 * Shows the signed-in user's headline likes or headline comments as a paged list with
 * pull-to-refresh, and the "type" argument picks which of the two it shows. initParams reads the
 * fragment arguments and fires the first page request, and later pages come through loadDataAsync;
 * both hand a getListRunnable to the REST task executor. The runnable calls the like or the
 * comment list endpoint, and that call's callback stores the server total in mTotal, feeds rows to
 * the adapter and hides the waiting view. Each row opens the headline detail screen, or, after a
 * confirmation dialog, deletes the like or comment and reloads page 1.
 */
package com.velvatra.common.nativepage.myfrg.tabfrg;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseXListViewFragment;
import com.velvatra.common.bean.LikeAndCommentsHLEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.NewsInfo;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.nativepage.headlines.HeadlinesDetailsActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloAction;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloInfo;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloView;
import com.velvatra.commonlib.applib.hintdialog.interfaces.LemonHelloActionDelegate;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Picasso;

import retrofit.Call;
import retrofit.Retrofit;

public class LikeAndCommentsHeadLinesFragment extends BaseXListViewFragment<LikeAndCommentsHLEntity> {
    /**
     * User id read from the "tjzt_key" argument and passed into every getListRunnable, though the
     * list requests themselves send only page values and the cached access token.
     */
    private String userId;
    /**
     * Mode switch: the labels "我的点赞" and "我点赞的" select like mode, and any other value, including
     * the empty default, selects comment mode. It is tested the same way in initParams, in row
     * binding, in the runnable and in the delete dialog.
     */
    private String typeFlag = "";
    /**
     * Total item count reported by the last list response; it stays zero until the first response
     * arrives, and loadDataAsync compares it against the rows already requested.
     */
    private int mTotal;

    @Override
    protected void initParams() {
        super.initParams();
        /* 获取上个activity传来的tjzt_key */
        Bundle bundle = getArguments();
        // Without arguments no first request is sent, and typeFlag keeps its empty initial value,
        // which means comment mode.
        if (bundle != null) {
            userId = bundle.getString("tjzt_key");
            // Bundle.getString with a default returns "" when "type" is absent or mapped to null,
            // so typeFlag is never null for the equals checks that follow.
            typeFlag = bundle.getString("type", "");
            // 请求数据
            RESTUtil.getRest().executeTask(new getListRunnable(userId, 1, 10));
        }
        // Records a page-view analytics event whose name and value come from the enum constant for
        // the current mode.
        if (typeFlag.equals("我的点赞") || typeFlag.equals("我点赞的")) {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_HEADLINES_ZANVIEW.name(),
                    UMengDataDistribution.ES_HEADLINES_ZANVIEW.value());
        } else {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_HEADLINES_PINGLUNVIEW.name(),
                    UMengDataDistribution.ES_HEADLINES_PINGLUNVIEW.value());
        }


    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_like_and_comments_headlines_layout;
    }

    @Override
    public void fillAdapterData(final ViewHolder viewHolder, final LikeAndCommentsHLEntity item, boolean isScrolling) {
        /* 设置用户头像 */
        String icon = DataConvertUtils.StringIsNullConvert(item.getPhoto(), "");
        CircleImageView imageView = (CircleImageView) viewHolder.getView(R.id.item_userpic_iv);
        // An empty or null photo falls to the else branch and shows the default avatar drawable;
        // otherwise the URL is loaded and scaled into 96x96, with the same drawable shown as
        // placeholder and on error.
        if (!TextUtils.isEmpty(icon)) {
            Picasso.with(getContext()).load(icon)
                    .placeholder(R.drawable.info_moren)
                    .error(R.drawable.info_moren)
                    .resize(96, 96)
                    .centerInside()
                    .into(imageView);
        } else {
            Picasso.with(getContext()).load(R.drawable.info_moren).into(imageView);
        }

        /* 设置用户名 */
        viewHolder.setText(R.id.item_username_tv, DataConvertUtils.StringIsNullConvert(item.getUserName(), "--"));
        /* 设置发布时间 */
        viewHolder.setText(R.id.item_time_tv, DataConvertUtils.StringIsNullConvert(item.getCreatetime(), "--"));
        /* 设置职位 */
        viewHolder.setText(R.id.item_zw_tv, DataConvertUtils.StringIsNullConvert(item.getGroupClasName(), "--"));
        // 设置点赞或评论的内容
        if (typeFlag.equals("我的点赞") || typeFlag.equals("我点赞的")) {
            // Like mode shows the like marker and uses the item's own content as the headline
            // title; the "" + concatenation turns the Spanned from Html.fromHtml into plain text,
            // dropping tags and formatting.
            viewHolder.getView(R.id.item_content_dz_iv).setVisibility(View.VISIBLE);
            // 头条标题
            viewHolder.setText(R.id.news_title, "" + Html.fromHtml(DataConvertUtils.StringIsNullConvert(item.getContent(), "--")));
        } else {
            // Comment mode hides the like marker, shows the comment text as is, and takes the
            // headline title from getNewsContent instead.
            viewHolder.getView(R.id.item_content_dz_iv).setVisibility(View.GONE);
            /* 设置评论内容 */
            viewHolder.setText(R.id.item_content_tv, DataConvertUtils.StringIsNullConvert(item.getContent(), ""));
            // 头条标题
            viewHolder.setText(R.id.news_title, "" + Html.fromHtml(DataConvertUtils.StringIsNullConvert(item.getNewsContent(), "--")));
        }
        // 头条图片
        SimpleDraweeView news_pic = (SimpleDraweeView) viewHolder.getView(R.id.news_pic);
        news_pic.setImageURI(DataConvertUtils.StringIsNullConvert(item.getAbbrevImg(), "http://"));
        // 跳转到头条详情
        viewHolder.getView(R.id.news_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so the detail screen is not opened twice.
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return;
                }
                NewsInfo mNewsInfo = new NewsInfo();
                // Both modes pass the item's id as the headline id to the detail screen.
                if (typeFlag.equals("我的点赞") || typeFlag.equals("我点赞的")) {
                    mNewsInfo.setId(item.getId());
                } else {
                    mNewsInfo.setId(item.getId());
                }
                // Opens the detail activity with the title under KEY_TITLE and the NewsInfo under
                // KEY_HEADLINES_ITEM.
                skipToActivity(HeadlinesDetailsActivity.class, new String[]{"KEY_TITLE"}, new String[]{"头条详情"}, "KEY_HEADLINES_ITEM", mNewsInfo);
            }
        });
        /** 点击删除 */
        viewHolder.getView(R.id.item_hl_dl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through a two-button confirmation dialog; Html.fromHtml renders
                // the red span and the spaces in the message.
                LemonHelloInfo info = new LemonHelloInfo()
                        .setTitle("温馨提示:")
                        .setContent(Html.fromHtml("您确定要&nbsp;&nbsp;" + "<font color=\"red\" >执行删除</font>" + "&nbsp;&nbsp;操作？"))
                        .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                helloView.hide();
                            }
                        }))
                        .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                            @Override
                            public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                // The dialog is hidden before the request is sent, and the same
                                // item id goes to the like-removal call or the comment-deletion
                                // call depending on mode.
                                helloView.hide();
                                if (typeFlag.equals("我的点赞") || typeFlag.equals("我点赞的")) {
                                    DeleteZan(item.getId());
                                } else {
                                    Delete(item.getId());
                                }

                            }
                        }));
                info.show(getActivity());
            }
        });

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
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always fetched, and a later page only while the reported total exceeds the
        // rows on earlier pages. With mTotal 23 and pageSize 10, page 3 is requested (23 > 20),
        // but page 4 is not (23 > 30 fails).
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new getListRunnable(userId, nextPage, pageSize));
        } else {
            // No more pages: the list is marked complete and null goes to the adapter, as the
            // response callbacks also do when they add no rows.
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    @Override
    public void onItemClick(LikeAndCommentsHLEntity item) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Carries one page request to the REST task executor; run reads the mode from typeFlag when it
     * executes, not when the runnable is built.
     */
    private class getListRunnable implements Runnable {
        private String uId;
        private int pageIndex;
        private int pageSize;

        private getListRunnable(String uId, int pageIndex, int pageSize) {
            this.uId = uId;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            if (typeFlag.equals("我的点赞") || typeFlag.equals("我点赞的")) {
                reqLikeListData(uId, pageIndex, pageSize);
            } else {
                reqCommentsListData(uId, pageIndex, pageSize);
            }
        }
    }

    /**
     * 点赞列表
     */

    private void reqLikeListData(String uId, final int pageIndex, final int pageSize) {
        // With no cached login response the method returns before any request, so no callback runs
        // and neither addDataToAdapter nor hideWaiting is called.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        final RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        // Only the page index, page size and access token are sent; uId is not part of the call.
        Call<ListResp<LikeAndCommentsHLEntity>> mCall = mRestService.getHeadLinesZansList(pageIndex, pageSize, mLoginResp.getAccessToken());//8083
        // Retrofit's enqueue runs the request asynchronously and calls onResponse or onFailure
        // later.
        mCall.enqueue(new retrofit.Callback<ListResp<LikeAndCommentsHLEntity>>() {
            @Override
            public void onResponse(retrofit.Response<ListResp<LikeAndCommentsHLEntity>> response, Retrofit retrofit) {
                //请求成功
                if (response.isSuccess()) {
                    ListResp<LikeAndCommentsHLEntity> mListResp = response.body();
                    if (null != mListResp) {
                        // The total is stored for loadDataAsync, and the list is marked complete
                        // when this page reaches past it. With a total of 23, page 3 and a page
                        // size of 10, 23 < 30, so loading stops after this page.
                        mTotal = mListResp.getTotal();
                        if (mTotal < pageIndex * getPageSize()) {
                            setLoadAllData(true);
                        }
                        // A null or empty rows list is handled like an empty body: null goes to
                        // the adapter and the no-data view shows the like message.
                        if (null != mListResp.getRows() && mListResp.getRows().size() > 0) {
                            addDataToAdapter(mListResp.getRows());
                        } else {
                            addDataToAdapter(null);
                            showCustomNoData("我还没有职教头条相关点赞哦~", 2, R.drawable.ic_nodata_img);
                        }
                    } else {
                        addDataToAdapter(null);
                        showCustomNoData("我还没有职教头条相关点赞哦~", 2, R.drawable.ic_nodata_img);
                    }
                } else {
                    // 根据错误解析处理
                    addDataToAdapter(null);
                    // Non-success responses still pass null to the adapter, then the error body is
                    // handed to ErrorParseHelper.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Every onResponse branch reaches this point, so the waiting indicator is hidden
                // whatever the outcome.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.e("onFailure " + t.getLocalizedMessage());
                // Network or conversion failures are only logged; the adapter still receives null
                // and the waiting indicator is hidden.
                addDataToAdapter(null);
                hideWaiting();
            }
        });
    }

    /**
     * 评论列表
     */
    private void reqCommentsListData(String uId, final int pageIndex, final int pageSize) {
        // Mirrors reqLikeListData step for step and differs only in the endpoint and the no-data
        // message, so a change to paging or error handling here usually belongs in both.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        final RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        Call<ListResp<LikeAndCommentsHLEntity>> mCall = mRestService.getHeadLinesCommentsList(pageIndex, pageSize, mLoginResp.getAccessToken());//8083
        mCall.enqueue(new retrofit.Callback<ListResp<LikeAndCommentsHLEntity>>() {
            @Override
            public void onResponse(retrofit.Response<ListResp<LikeAndCommentsHLEntity>> response, Retrofit retrofit) {
                //请求成功
                if (response.isSuccess()) {
                    ListResp<LikeAndCommentsHLEntity> mListResp = response.body();
                    if (null != mListResp) {
                        mTotal = mListResp.getTotal();
                        if (mTotal < pageIndex * getPageSize()) {
                            setLoadAllData(true);
                        }
                        if (null != mListResp.getRows() && mListResp.getRows().size() > 0) {
                            addDataToAdapter(mListResp.getRows());
                        } else {
                            addDataToAdapter(null);
                            showCustomNoData("我还没有职教头条相关评论哦~", 2, R.drawable.ic_nodata_img);
                        }
                    } else {
                        addDataToAdapter(null);
                        showCustomNoData("我还没有职教头条相关评论哦~", 2, R.drawable.ic_nodata_img);
                    }
                } else {
                    // 根据错误解析处理
                    addDataToAdapter(null);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.e("onFailure " + t.getLocalizedMessage());
                addDataToAdapter(null);
                hideWaiting();
            }
        });
    }

    /**
     * 删除评论
     *
     * @param plItemID
     */

    private void Delete(String plItemID) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        final RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        // Sends the cached access token and the row's item id to the comment-deletion endpoint;
        // without a cached login nothing is sent and no feedback is shown.
        Call<ResultResp> mCall = mRestService.headlinesDetail_del(mLoginResp.getAccessToken(), plItemID);//8083
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(retrofit.Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if (null != mResultResp) {
                    // A body whose result flag is false produces no toast and no reload; only a
                    // null body is passed to ErrorParseHelper.
                    if (mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show("删除成功");
                        EventUtil.setMobclickAgentEvent(getContext(),
                                UMengDataDistribution.ES_HEADLINES_DELE_PINGLUN_OP.name(),
                                UMengDataDistribution.ES_HEADLINES_DELE_PINGLUN_OP.value());
                        // On success the list is requested again from page 1 with page size 10,
                        // the same call initParams makes.
                        RESTUtil.getRest().executeTask(new getListRunnable(userId, 1, 10));
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Transport failures show a fixed delete-failed toast and log the message.
                ToastManager.getInstance(getContext()).show("删除失败");
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * 删除点赞
     *
     * @param headLinesId
     */

    private void DeleteZan(String headLinesId) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        final RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        // Same flow as Delete, but the item id goes to the like-removal endpoint and success
        // records the like-deletion event.
        Call<ResultResp> mCall = mRestService.headlinesDetail_QxDz(mLoginResp.getAccessToken(), headLinesId);//8083
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(retrofit.Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if (null != mResultResp) {
                    if (mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show("删除成功");
                        EventUtil.setMobclickAgentEvent(getContext(),
                                UMengDataDistribution.ES_HEADLINES_DELE_ZAN_OP.name(),
                                UMengDataDistribution.ES_HEADLINES_DELE_ZAN_OP.value());
                        RESTUtil.getRest().executeTask(new getListRunnable(userId, 1, 10));
                    }

                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The failure text comes from the zanfailed string resource rather than a literal.
                ToastManager.getInstance(getContext()).show(getString(R.string.zanfailed));
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }
}
