/*
 * Extends the web detail screen with link sharing and, for teacher clients, a content-review mode.
 * initParams reads the intent: the page URL and title, and when the client is the teacher type and
 * the "code" extra is "1", a CheckeListInfo whose id and check status drive the review header and
 * the approve/reject bar. The share button builds a UMWeb from the stored URL and the title the
 * page reports through setWebViewTitle, and umShareListener turns share errors into toasts.
 * Rejecting opens a reason screen; approving asks for confirmation, then positiveClick runs
 * reqAskforReason on the REST executor, which submits status 2 and on success posts a DataChanged
 * event and closes the screen.
 */
package com.velvatra.common.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.enums.ChannelVersion;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.askfor.AskForNewsNageReasonActivity;
import com.velvatra.common.http.askfor.CheckeListInfo;
import com.velvatra.common.http.askfor.NewsNageReasonInfo;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.js.IJavaScriptInterface;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class DetailWebShareActivity extends DetailWebActivity {

    /**
     * Id of the reviewed item, set only in review mode from the newsItem extra; it goes to the
     * reject screen and into the approve request.
     */
    private String newsId;
    public LinearLayout news_buttom;
    public TextView news_nagetive;
    public TextView news_positive;
    private ImageView news_userheader;
    private TextView news_username;
    private ImageView news_img_state;
    private LinearLayout news_detail_layout;
    private LinearLayout news_nage_detail;
    private TextView news_nage_content;
    private int checkStatus;
    private CheckeListInfo info;
    private String mUrl, mTitle;
    /**
     * For non-teacher clients this keeps its "0" default; for teachers a missing "code" extra also
     * falls back to "0", so the later "1".equals checks never see null.
     */
    private String code = "0";//教师端为"1"时进入官网内容审核模式
    /**
     * Holds the title the page reports through setWebViewTitle, so sharing before the page has
     * reported one shares a null title.
     */
    private String shareTitle;

    /**
     * Share targets offered in the panel; onError has a separate branch for each of these four.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};

    /**
     * Only errors and cancellation give the user feedback; a successful share is just logged.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A null throwable produces no toast. For each target the SDK is asked whether that
            // app is installed, which separates a plain failure from a missing app.
            if (t != null) {
                Log.d("throw", "platoform:" + platform.toString() + "throw:" + t.getMessage());
                if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                    boolean resultBl = UMShareAPI.get(DetailWebShareActivity.this).isInstall(DetailWebShareActivity.this, SHARE_MEDIA.WEIXIN);
                    if (resultBl) {
                        ToastManager.getInstance(DetailWebShareActivity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(DetailWebShareActivity.this).show("您没有安装微信应用，不能分享");
                    }
                }
                if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    boolean resultBl = UMShareAPI.get(DetailWebShareActivity.this).isInstall(DetailWebShareActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE);
                    if (resultBl) {
                        ToastManager.getInstance(DetailWebShareActivity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(DetailWebShareActivity.this).show("您没有安装微信应用，不能分享");
                    }
                }
                if (platform.equals(SHARE_MEDIA.SINA)) {
                    boolean resultBl = UMShareAPI.get(DetailWebShareActivity.this).isInstall(DetailWebShareActivity.this, SHARE_MEDIA.SINA);
                    if (resultBl) {
                        ToastManager.getInstance(DetailWebShareActivity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(DetailWebShareActivity.this).show("您没有安装新浪微博应用，不能分享");
                    }
                }
                if (platform.equals(SHARE_MEDIA.QQ)) {
                    boolean resultBl = UMShareAPI.get(DetailWebShareActivity.this).isInstall(DetailWebShareActivity.this, SHARE_MEDIA.QQ);
                    if (resultBl) {
                        ToastManager.getInstance(DetailWebShareActivity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(DetailWebShareActivity.this).show("您没有安装腾讯QQ应用，不能分享");
                    }
                }

            }
        }

        // Cancelling shows the same failure toast as an error with the app installed.
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastManager.getInstance(DetailWebShareActivity.this).show("分享失败");
        }
    };

    /**
     * Binds the review header and approve/reject widgets from the inflated layout after the base
     * class has bound its own views.
     */
    @Override
    public void getRootView(View layout) {
        super.getRootView(layout);
        news_nagetive = (TextView) layout.findViewById(R.id.news_nagetive);
        news_positive = (TextView) layout.findViewById(R.id.news_positive);
        news_buttom = (LinearLayout) layout.findViewById(R.id.news_buttom);
        news_userheader = (ImageView) layout.findViewById(R.id.news_userheader);
        news_username = (TextView) layout.findViewById(R.id.news_username);
        news_img_state = (ImageView) layout.findViewById(R.id.news_img_state);
        news_nage_detail = (LinearLayout) layout.findViewById(R.id.news_nage_detail);
        news_detail_layout = (LinearLayout) layout.findViewById(R.id.news_detail_layout);
        news_nage_content = (TextView) layout.findViewById(R.id.news_nage_content);

    }

    /**
     * Shares the page URL as a web link; the thumbnail URL is read from the KEY_IMG_URL extra at
     * click time rather than stored in a field.
     */
    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        UMWeb web = new UMWeb(mUrl);
        web.setTitle(shareTitle);//标题
        UMImage image = new UMImage(getContext(), getIntent().getStringExtra("KEY_IMG_URL"));
        web.setThumb(image);  //缩略图
        new ShareAction(this).setDisplayList(displaylist)
                .withMedia(web)
                .setCallback(umShareListener)
                .open();
    }

    @Override
    public void initParams() {
        super.initParams();
        final Intent mIntent = getIntent();
        mUrl = mIntent.getStringExtra("KEY_URL");
        // Review mode requires a teacher client; for other clients the code and newsItem extras
        // are ignored.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            code = mIntent.getStringExtra("code");
            if (code == null)
                code = "0";
            if ("1".equals(code)) {

                // A missing newsItem leaves info null, and the info != null check further down
                // then sends the screen into the plain branch even though code is "1".
                info = (CheckeListInfo) mIntent.getSerializableExtra("newsItem");
                if (info != null) {
                    newsId = info.getId();
                    checkStatus = info.getCheckStatus();
                }
            }
        }

        //通用版显示右上角的分享按钮
        if (AppUtil.getChannelVersion(this) == ChannelVersion.COMMON) {
            showRightImg();
        }
        // The icon is set for every channel, with a separate drawable for student clients.
        setRightImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.drawable.share_student : R.drawable.share_img);
        // Review branch: fixed title, share button hidden, and the approve/reject bar shown only
        // while the status is 1. Example: status 3 hides the bar and shows the reject stamp.
        if ("1".equals(code) && info != null) {
            mTitle = "官网内容审核";
            setMiddleTxt(mTitle);
            setMiddleTextVisibility(View.VISIBLE);
            hideRight();
            if (info.getCheckStatus() == 1) {
                news_buttom.setVisibility(View.VISIBLE);
            } else {
                news_buttom.setVisibility(View.GONE);
            }
            news_detail_layout.setVisibility(View.VISIBLE);
            PicassoUtil.getPicasso(getApplicationContext()).loadRoundUrl(info.getPhoto(), R.drawable.info_moren, news_userheader);
            news_username.setText(info.getName());
            // The reason panel appears for any non-empty reason unless the status is 2; a status-3
            // item with a reason shows it, a status-2 item never does.
            if (!TextUtils.isEmpty(info.getCheckReason()) && info.getCheckStatus() != 2) {
                news_nage_detail.setVisibility(View.VISIBLE);
                news_nage_content.setText(info.getCheckReason());
            }
            // Statuses other than 1, 2 and 3 leave the stamp image unchanged.
            switch (info.getCheckStatus()) {
                case 1:
                    news_img_state.setImageResource(R.drawable.task_result_tasking);
                    break;
                case 2:
                    news_img_state.setImageResource(R.drawable.task_result_finished);
                    break;
                case 3:
                    news_img_state.setImageResource(R.drawable.task_result_reject);
                    break;
            }
        } else {
            // Plain mode: the header title comes from the KEY_TITLE extra and the approve/reject
            // bar is hidden.
            mTitle = mIntent.getStringExtra("KEY_TITLE");
            news_buttom.setVisibility(View.GONE);
            setMiddleTxt(mTitle);
            setMiddleTextVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // Only review mode routes approve/reject clicks to onOtherClick.
        if ("1".equals(code)) {
            news_nagetive.setOnClickListener(this);
            news_positive.setOnClickListener(this);
        }
    }

    @Override
    protected String initWebUrl() {
        return mUrl;
    }

    /**
     * The page title is always kept for sharing, but the header is left alone for the three fixed
     * section titles so the page cannot replace them. An empty page title falls back to the intent
     * title.
     */
    @Override
    protected void setWebViewTitle(String mTitle) {
        shareTitle = mTitle;
        if (this.mTitle.equals("通知公告") || this.mTitle.equals("新闻资讯") || this.mTitle.equals("官网内容审核")) {
            return;
        }
        setMiddleTxt(TextUtils.isEmpty(mTitle) ? this.mTitle : mTitle);
        setMiddleTextVisibility(View.VISIBLE);
    }

    @Override
    protected boolean useDefaultWebSettings() {
        return true;
    }

    /**
     * Nothing is added on top of the defaults requested by useDefaultWebSettings.
     */
    @Override
    protected void setWebSettings(WebSettings mSettings) {
    }

    /**
     * Reject passes the item id and result code "3" to the reason screen. Approve only asks for
     * confirmation here; the request itself is sent from positiveClick.
     */
    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        if (v.getId() == news_nagetive.getId()) {
            skipToActivity(AskForNewsNageReasonActivity.class, new String[]{"KEY_LEAVE_ID", "KEY_TASK_RESULT"}, new String[]{newsId, "3"});
        } else if (v.getId() == news_positive.getId()) {
            notifyDialog("请确认", "通过之后将不能进行修改，是否确认通过", "取消", "确认");
        }
    }

    /**
     * This screen registers no JavaScript bridge and injects no script.
     */
    @Override
    protected IJavaScriptInterface addJavascriptInterface() {
        return null;
    }

    @Override
    protected String loadJavaScript() {
        return null;
    }

    /**
     * Queues the approve request on the REST executor, then lets the base class finish its own
     * handling.
     */
    @Override
    public void positiveClick() {
        RESTUtil.getRest().executeTask(mAskforReasonRunnable);
        super.positiveClick();
    }

    Runnable mAskforReasonRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskforReason();
        }
    };

    /**
     * Builds an approve payload with status 2 and an empty reason; 2 is the status initParams
     * shows with the finished stamp. With no cached login the method returns without a request or
     * a message.
     */
    private void reqAskforReason() {
        final NewsNageReasonInfo info = new NewsNageReasonInfo();
        info.id = newsId;
        info.checkStatus = 2;
        info.checkReason = "";
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) return;
        /**
         * 重新实例化RestService修改为cms的调用地址
         */
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cms/content");
        // The item id is passed both as the first argument and inside the body, with the cached
        // access token.
        Call<ResultResp> mCall = mRestService.submitNewsCheck(info.id, info, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                // Success needs both an HTTP success and result true. A body with result false
                // shows no toast and keeps the screen open. The waiting indicator is hidden on
                // every response and failure path.
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null && mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_sucess));
                        // The event carries KEY_TASK_RESULT=true so subscribers learn the review
                        // was submitted before this screen closes.
                        EventBus.getDefault().post(initEventData());
                        finish();
                    }
                } else ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                LogUtils.d(throwable.getLocalizedMessage());
                hideWaiting();
            }
        });
    }

    /**
     * Hands every activity result to the share SDK so shares that return through onActivityResult
     * reach umShareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
    }

    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", true);
        return new DataChanged<>(mBundle);
    }
}
