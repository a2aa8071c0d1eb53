/*
 * Shows one headline's details and lets the user like or unlike it, post a comment, open the
 * comment list in a bottom popup and share a link to it. The id comes from a serialized list item
 * extra or a headlinesId query parameter in the intent data. initParams stores it in headLinesID
 * and queues a detail request; the response fills the text views, the like flag and the comment
 * badge, and rebinds the comment-popup listeners. Like, unlike and comment calls reuse headLinesID
 * and the cached login token, and a successful comment or a "删除刷新" operation reloads the details.
 * Comment entry switches between a collapsed bar and an expanded bar with a touch mask, an emoji
 * panel and the soft keyboard.
 */
package com.velvatra.common.nativepage.headlines;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.HeadLinesDetailsEntity;
import com.velvatra.common.bean.HeadLinesSendPostEntity;
import com.velvatra.common.config.AppConfig;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.NewsInfo;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.CommonUtils;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.hintdialog.animdialog.AnimDialog;
import com.velvatra.commonlib.applib.hintdialog.animdialog.core.BasePopupView;
import com.velvatra.commonlib.applib.hintdialog.animdialog.custom.HeadLinesDetailsBottomPopup;
import com.velvatra.commonlib.applib.imageselector.zone.emotion.EmotionMainFragment;
import com.velvatra.commonlib.applib.textimg.ImageTextUtil;
import com.zenvotra.veducloud.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 微头条详情页面
 */
public class HeadlinesDetailsActivity extends BaseTitleActivity implements ToActvityListener {

    private TextView tv_hl_title;
    private TextView tv_hl_time;
    private TextView tv_hl_num;
    private TextView tv_hl_name;
    private TextView tv_hl_content;

    /**
     * List item passed in the intent extra; only its id is used, to start the detail request.
     */
    private NewsInfo listItemEntity;
    /**
     * Latest detail response. Each successful reload replaces it, and it is handed to the comment
     * popup.
     */
    private HeadLinesDetailsEntity mResp;
    /**
     * Id of the shown headline, used by like, unlike, comment, share and reload. It stays empty if
     * the intent carries neither an item nor a headlinesId parameter, and those calls then send an
     * empty id.
     */
    private String headLinesID = "";

    /**
     * Collapsed comment bar holding reply_tv. It is hidden while reply_layout2, the expanded bar
     * opened by updateEditTextBodyVisible, is visible.
     */
    private LinearLayout reply_layout1;
    private LinearLayout reply_layout2;
    private TextView reply_tv;
    private EditText post_comment_input;
    private TextView post_input_send;

    private NestedScrollView scroll_layout;

    /**
     * Touch mask shown while the expanded bar is open; a touch on it collapses the bar again.
     */
    private View popMaskLayer;

    private ImageView emojiconIv;
    private EmotionMainFragment emotionMainFragment;

    private RelativeLayout hl_pl_layout;
    private ImageButton hl_pl_iv;
    private TextView hl_pl_reddot;
    private FrameLayout hl_dz_layout;
    private ImageView hl_dz_iv;
    /**
     * Whether the current user has liked this headline. It is set from each detail response and
     * flipped only after a like or unlike call reports success. It decides which of the two calls
     * a tap on hl_dz_layout makes.
     */
    private boolean dzBoolean =false;//默认未点赞
    
    //输入法操作
    private InputMethodManager mInputManager;

    /**
     * Most recently opened comment popup; onKeyDown checks it so that Back closes the popup first.
     */
    private BasePopupView plDialog;//评论对话框


    @Override
    public int centerLayoutId() {
        return R.layout.layout_headlines_details;
    }

    @Override
    public void onCenterViewCreated(View centerView) {
        // Student clients get their own share drawable in the title's right slot; every other
        // client type gets the default one.
        setRightImgResource(
                AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.drawable.share_student:R.drawable.share_img);
        tv_hl_title = centerView.findViewById(R.id.tv_hl_title);
        tv_hl_time = centerView.findViewById(R.id.tv_hl_time);
        tv_hl_num = centerView.findViewById(R.id.tv_hl_num);
        tv_hl_name = centerView.findViewById(R.id.tv_hl_name);
        tv_hl_content = centerView.findViewById(R.id.tv_hl_content);

        reply_tv = centerView.findViewById(R.id.reply_tv);
        reply_layout1 = centerView.findViewById(R.id.reply_layout1);
        reply_layout2 = centerView.findViewById(R.id.reply_layout2);
        post_comment_input = centerView.findViewById(R.id.post_comment_input);
        post_comment_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            // Mirrors the draft into the collapsed reply_tv so the collapsed bar shows what was
            // typed. Clearing the input restores the hint instead of leaving an empty label.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().equals("")){
                    reply_tv.setText("");
                    reply_tv.setHint("写下评论吧...");
                }else {
                    reply_tv.setText(editable.toString());
                }
            }
        });

        scroll_layout = centerView.findViewById(R.id.scroll_layout);
        popMaskLayer = centerView.findViewById(R.id.popMaskLayer);

        popMaskLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // This acts only while the expanded bar is up. The collapsed bar comes back,
                // hideSoftInput collapses the expanded bar and hides the mask, and returning true
                // consumes the touch so the content behind never gets it. Otherwise the touch
                // passes through.
                if (reply_layout2.getVisibility()==View.VISIBLE){
                    reply_layout1.setVisibility(View.VISIBLE);
                    hideSoftInput(view.getWindowToken());
                    return true;
                }
                return false;
            }
        });

        reply_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mask appears first so a tap outside the input can close the bar. Then the
                // collapsed bar is hidden and the expanded one opens with focus and keyboard.
                popMaskLayer.setVisibility(View.VISIBLE);
                reply_layout1.setVisibility(View.GONE);
                updateEditTextBodyVisible(View.VISIBLE);

            }
        });
        post_input_send = centerView.findViewById(R.id.post_input_send);
        post_input_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //评论
                if (!TextUtils.isEmpty(post_comment_input.getText().toString())){
                    RESTUtil.getRest().executeTask(new mPostSendRunnable(headLinesID,post_comment_input.getText().toString()));
                }else
                    ToastManager.getInstance(HeadlinesDetailsActivity.this.getActivity()).show("请输入要评论的内容");

            }
        });

        emojiconIv = centerView.findViewById(R.id.emojicon_iv);
        emojiconIv.setImageResource(R.drawable.zone_biaoqing);
        // Must run after emojiconIv and post_comment_input are found, since initEmotion binds the
        // emoji fragment to both.
        initEmotion();

        //设置Focusable
        post_comment_input.setFocusable(true);
        post_comment_input.setFocusableInTouchMode(true);
        //请求获得输入焦点
        post_comment_input.requestFocus();
        //弹出输入法
        mInputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputManager.showSoftInput(post_comment_input, 0);


        hl_pl_layout = centerView.findViewById(R.id.hl_pl_layout);
        hl_pl_iv = centerView.findViewById(R.id.hl_pl_iv);
        hl_pl_reddot = centerView.findViewById(R.id.hl_pl_reddot);
        hl_dz_layout = centerView.findViewById(R.id.hl_dz_layout);
        hl_dz_iv = centerView.findViewById(R.id.hl_dz_iv);

        // Reports one analytics event each time the detail view is built.
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_HEADLINES_DETAIL.name(), UMengDataDistribution.ES_MAIN_HEADLINES_DETAIL.value());
    }

    /**
     * 初始化表情控件
     */
    public void initEmotion() {
        // The fragment is told not to bind to its own edit box and to hide its bar's editText and
        // button. It is bound below to this page's input and emoji icon instead.
        Bundle bundle = new Bundle();
        // 绑定主编辑框
        bundle.putBoolean("bind_to_edittext", false);
        // 隐藏控件
        bundle.putBoolean("hide bar's editText and btn", true);
        //创建实例
        emotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
        emotionMainFragment.bindToContentView(post_comment_input);
        emotionMainFragment.bindShowView(emojiconIv);
        // 替换fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, so the container holds just this one emoji fragment even if the view
        // is built again.
        transaction.replace(R.id.fl_emotionview_main, emotionMainFragment);
        transaction.commit();
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    /**
     * Share targets offered in the share panel, in this order.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA};
    //创建监听器
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A null throwable shows nothing. For each of the four listed targets, the toast says
            // either that the share failed with the app installed or that the app is missing.
            // Other platforms get no toast.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
                if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                    boolean installed = UMShareAPI.get(HeadlinesDetailsActivity.this).isInstall(HeadlinesDetailsActivity.this, SHARE_MEDIA.WEIXIN);
                    if (installed) {
                        ToastManager.getInstance(HeadlinesDetailsActivity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(HeadlinesDetailsActivity.this).show("您没有安装微信应用，不能分享");
                    }
                }
                if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    boolean installed = UMShareAPI.get(HeadlinesDetailsActivity.this).isInstall(HeadlinesDetailsActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE);
                    if (installed) {
                        ToastManager.getInstance(HeadlinesDetailsActivity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(HeadlinesDetailsActivity.this).show("您没有安装微信应用，不能分享");
                    }
                }
                if (platform.equals(SHARE_MEDIA.SINA)) {
                    boolean installed = UMShareAPI.get(HeadlinesDetailsActivity.this).isInstall(HeadlinesDetailsActivity.this, SHARE_MEDIA.SINA);
                    if (installed) {
                        ToastManager.getInstance(HeadlinesDetailsActivity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(HeadlinesDetailsActivity.this).show("您没有安装新浪微博应用，不能分享");
                    }
                }
                if (platform.equals(SHARE_MEDIA.QQ)) {
                    boolean installed = UMShareAPI.get(HeadlinesDetailsActivity.this).isInstall(HeadlinesDetailsActivity.this, SHARE_MEDIA.QQ);
                    if (installed) {
                        ToastManager.getInstance(HeadlinesDetailsActivity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(HeadlinesDetailsActivity.this).show("您没有安装腾讯QQ应用，不能分享");
                    }

                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            //分享取消的回调
        }
    };

    @Override
    public void rightClick(View v) {
        String host;
        String url, shareUrl;
        String clientName = AppUtil.getCurrAppName(this);
        // The share text is the current app name followed by a fixed description; it is used for
        // every target.
        String shareText = String.format("%s为职业院校教师和学生提供移动化管理、教学、学习、生活等服务", clientName);
        ShareAction mShareAction = new ShareAction(this)
                .setDisplayList(displaylist)
                .withText(shareText);
        // Every mode uses the same path pattern and differs only in host. An unlisted mode falls
        // back to the same host as RELEASE.
        switch (AppConfig.HTTP_MODE) {
            case TEST_BETA:
                url = "http://%s/api/leadnews/v0.1/%s.html";
                host = "test.edu-portal.example";
                break;
            case TEST_ALPHA:
                url = "http://%s/api/leadnews/v0.1/%s.html";
                host = "203.0.113.10:9119";
                break;
            case RELEASE:
                url = "http://%s/api/leadnews/v0.1/%s.html";
                host = "api.edu-portal.example/eschool";
                break;
            case DEV:
                url = "http://%s/api/leadnews/v0.1/%s.html";
                host = "192.168.1.100:9119";
                break;
            default:
                url = "http://%s/api/leadnews/v0.1/%s.html";
                host = "api.edu-portal.example/eschool";
                break;
        }
        // Example: headLinesID "42" gives a link ending in /api/leadnews/v0.1/42.html on the
        // mode's host. An empty id gives a path ending in /.html.
        shareUrl = String.format(url, host, headLinesID);
        LogUtils.i("分享的地址：" + shareUrl);
        UMWeb web = new UMWeb(shareUrl);
        // The card title is the app name and its description is whatever tv_hl_title holds, so
        // sharing before the details load uses the layout's initial text.
        web.setTitle(String.format("%s", clientName));//标题
        web.setDescription(tv_hl_title.getText().toString());//描述
        mShareAction.withMedia(web)
                .setCallback(umShareListener).open();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open comment popup and returns false without calling super, so the
        // activity stays. With no popup shown, Back falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (plDialog!=null&&plDialog.isShow()){//隐藏回复评论的框
                plDialog.dismiss();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏或者显示输入框布局
     * @param visibility
     */
    public void updateEditTextBodyVisible(int visibility){
        // VISIBLE opens the expanded bar with focus and keyboard. GONE also hides the touch mask
        // and the keyboard. Any other value, such as INVISIBLE, only changes the bar's visibility.
        reply_layout2.setVisibility(visibility);
        if (View.VISIBLE == visibility) {
            post_comment_input.requestFocus();
            CommonUtils.showSoftInput(getContext(), post_comment_input);
        }else if ((View.GONE==visibility)){//隐藏输入法
            popMaskLayer.setVisibility(View.GONE);
            CommonUtils.hideSoftInput(getContext(), post_comment_input);
        }
    }


    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * 多种隐藏软件盘方法的其中一种
     *
     * @param token,
     */
    private void hideSoftInput(IBinder token) {
        // A null token skips the keyboard call, but the expanded bar is still collapsed below.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The collapsed bar is restored before updateEditTextBodyVisible hides the expanded one,
        // the mask and the keyboard.
        if (reply_layout2.getVisibility()== View.VISIBLE){
            reply_layout1.setVisibility(View.VISIBLE);
            updateEditTextBodyVisible(View.GONE);
        }
    }        

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        Intent mIntent =getIntent();
        // A KEY_TITLE extra replaces the middle title text; without one, the title is left
        // unchanged.
        if (mIntent.getStringExtra("KEY_TITLE") != null) {
            setMiddleTxt(mIntent.getStringExtra("KEY_TITLE"));
        }

        // The like click listener is installed below for every way the page is opened.
        if (mIntent.getSerializableExtra("KEY_HEADLINES_ITEM")!=null){
            listItemEntity = (NewsInfo) mIntent.getSerializableExtra("KEY_HEADLINES_ITEM");
            if (listItemEntity!=null){
                // Only this path shows the waiting dialog; reqHeadlinesListDetails hides it on
                // both response and failure.
                showWaiting(null);
                headLinesID =  listItemEntity.getId();
                RESTUtil.getRest().executeTask(new mGetDataRunnable(headLinesID));
            }
        }
            hl_dz_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dzBoolean){
                        DeleteZan(headLinesID); //取消点赞
                    }else{
                        Zan(headLinesID);//点赞
                    }
                }
            });

        // Deep-link path: a non-empty headlinesId query parameter replaces the id and starts its
        // own request. If the intent also carried an item, two detail requests run and headLinesID
        // ends up as the query value.
        if (mIntent.getData() != null) {
            Uri data = mIntent.getData();
            mIntent.getAction();
            mIntent.getScheme();
            String queryParment_headlinesId = DataConvertUtils.StringIsNullConvert(data.getQueryParameter("headlinesId"),"");
            if (!queryParment_headlinesId.equals("")){
                headLinesID = queryParment_headlinesId;
                RESTUtil.getRest().executeTask(new mGetDataRunnable(queryParment_headlinesId));
            }
        }

    }


    @Override
    public void setData() {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onActivityOp(String operation) {
        // The comment popup receives this activity as its ToActvityListener. This string is the
        // only operation handled: it reloads the details for the current id, and other strings are
        // ignored.
        if (operation.equals("删除刷新")){
            RESTUtil.getRest().executeTask(new mGetDataRunnable(headLinesID));
        }
    }


    /**
     * Wraps reqHeadlinesListDetails so the detail request can be passed to RESTUtil's executeTask.
     */
    private class mGetDataRunnable implements Runnable{
        private String headLinesId;
        public mGetDataRunnable(String headLinesId){
            this.headLinesId = headLinesId;
        }

        @Override
        public void run() {
           reqHeadlinesListDetails(headLinesId);
        }
    }

    /**
     * 获取微头条详情
     * @param headLinesId
     */
    private void reqHeadlinesListDetails(String headLinesId) {
        // Without a cached login, no request is made, and neither the page nor the waiting dialog
        // is touched.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        Call<HeadLinesDetailsEntity> mCall = mRestService.getHeadlinesDetail(
                mLoginResp.getAccessToken(),headLinesId);
        mCall.enqueue(new retrofit.Callback<HeadLinesDetailsEntity>() {
            @Override
            public void onResponse(Response<HeadLinesDetailsEntity> response, Retrofit retrofit) {
                // A success with a body refreshes the page through disposeActivityShow; an error
                // response goes to ErrorParseHelper. A success with a null body changes nothing,
                // and every response path ends by hiding the waiting dialog.
                if (response.isSuccess()) {
                    mResp = response.body();
                    if (mResp != null){
                        disposeActivityShow(mResp);
                    }
                } else {
                    LogUtils.i("接口获取错误原因："+response.errorBody());
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.i("接口获取错误原因："+t.toString());
                LogUtils.e(t.getLocalizedMessage());
                hideWaiting();

            }
        });
    }

    /**
     * Called only with a non-null response. Every field here is read from getLeadnews(), and
     * nothing is updated when that is null.
     */
    private void disposeActivityShow(HeadLinesDetailsEntity mResp) {
        // Missing fields show placeholders: "--" for text and "0" for the read count. Content goes
        // through ImageTextUtil, with "" when absent.
        if (mResp.getLeadnews()!=null){
            tv_hl_title.setText(
                    DataConvertUtils.StringIsNullConvert(mResp.getLeadnews().getTitle(),"--"));
            tv_hl_time.setText(
                    DataConvertUtils.StringIsNullConvert(mResp.getLeadnews().getCreatetime(),"--"));
            tv_hl_num.setText("阅读人数："+DataConvertUtils.StringIsNullConvert(mResp.getLeadnews().getReadCount(),"0"));
            tv_hl_name.setText("作者："+DataConvertUtils.StringIsNullConvert(mResp.getLeadnews().getAuthor(),"--"));
            ImageTextUtil.setImageText(tv_hl_content, DataConvertUtils.StringIsNullConvert(mResp.getLeadnews().getContent(),""));
        }
        if (mResp.getLeadnews()!=null){
            // Re-syncs the like flag and icon from the server on every load, so a reload overrides
            // the local like state.
            if (mResp.getLeadnews().isUserLike()){//是否点过赞
                dzBoolean = true;
            }else {
                dzBoolean = false;
            }
            hl_dz_iv.setBackgroundResource(dzBoolean? R.drawable.collection_press : R.drawable.ic_headlines_zdz);
            // Each load rebinds the three comment entry points. A tap builds a new popup with the
            // response from that load and keeps it in plDialog for Back handling. It also passes
            // this activity as the listener served by onActivityOp.
            hl_pl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plDialog = new AnimDialog.Builder(getActivity())
                            .moveUpToKeyboard(false)
                            .asCustom(new HeadLinesDetailsBottomPopup(HeadlinesDetailsActivity.this.getActivity(),mResp,(ToActvityListener) HeadlinesDetailsActivity.this.getActivity())).show();
                }
            });
            hl_pl_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plDialog = new AnimDialog.Builder(getActivity())
                            .moveUpToKeyboard(false)
                            .asCustom(new HeadLinesDetailsBottomPopup(HeadlinesDetailsActivity.this.getActivity(),mResp,(ToActvityListener) HeadlinesDetailsActivity.this.getActivity())).show();
                }
            });

            // The badge text is the comment count. The badge is shown only when that text is not
            // "0", so an empty comment list hides it.
            hl_pl_reddot.setText(DataConvertUtils.StringIsNullConvert(mResp.getComments().size(),"0"));
            if (!DataConvertUtils.StringIsNullConvert(mResp.getComments().size(),"0").equals("0")){
                hl_pl_reddot.setVisibility(View.VISIBLE);
            }else {
                hl_pl_reddot.setVisibility(View.GONE);
            }
            hl_pl_reddot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plDialog = new AnimDialog.Builder(getActivity())
                            .moveUpToKeyboard(false)
                            .asCustom(new HeadLinesDetailsBottomPopup(HeadlinesDetailsActivity.this.getActivity(),mResp,(ToActvityListener) HeadlinesDetailsActivity.this.getActivity())).show();
                }
            });

        }
    }


    /**************************点赞接口*****************************************/
    /**
     * 用户点赞
     * @param headLinesId
     */
    private void Zan(String headLinesId) {
        // Without a cached login, nothing happens. Only a body whose result is true sets dzBoolean
        // and the pressed icon. A false result shows nothing, a missing body goes to
        // ErrorParseHelper, and a network failure toasts the like-failed string.
        LoginResp mLoginResp = AppUtil.getCacheResp(this.getContext(), LoginResp.class);
        if (mLoginResp == null){
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        Call<ResultResp> mCall = mRestService.headlinesDetail_Dz(
                mLoginResp.getAccessToken(), headLinesId);
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    if (mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show("点赞成功");
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_HEADLINES_ZAN_OP.name(), UMengDataDistribution.ES_HEADLINES_ZAN_OP.value());
                        dzBoolean = true;
                        hl_dz_iv.setBackgroundResource(dzBoolean? R.drawable.collection_press : R.drawable.ic_headlines_zdz);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastManager.getInstance(getContext()).show(getString(R.string.zanfailed));
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * 用户取消点赞
     * @param headLinesId
     */
    private void DeleteZan(String headLinesId) {
        // Mirror of Zan against the unlike endpoint. Success clears dzBoolean and restores the
        // unliked icon; a network failure toasts the same string.
        LoginResp mLoginResp = AppUtil.getCacheResp(this.getContext(), LoginResp.class);
        if (mLoginResp == null){
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        Call<ResultResp> mCall = mRestService.headlinesDetail_QxDz(
                mLoginResp.getAccessToken(), headLinesId);
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    if (mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show("取消点赞");
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_HEADLINES_DELE_ZAN_OP.name(), UMengDataDistribution.ES_HEADLINES_DELE_ZAN_OP.value());
                        dzBoolean = false;
                        hl_dz_iv.setBackgroundResource(dzBoolean? R.drawable.collection_press : R.drawable.ic_headlines_zdz);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastManager.getInstance(getContext()).show(getString(R.string.zanfailed));
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * 发表评论
     * @param headLinesId
     * @param sendMsg
     */
    private void postSendMsg(String headLinesId, String sendMsg) {
        // Posts a body built from the id and text. Without a cached login, nothing is sent and the
        // draft stays in the input.
        LoginResp mLoginResp = AppUtil.getCacheResp(this.getContext(), LoginResp.class);
        if (mLoginResp == null){
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        Call<ResultResp> mCall = mRestService.headlinesDetail_addComments(
                mLoginResp.getAccessToken(), new HeadLinesSendPostEntity(headLinesId,sendMsg));
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                // A body whose result flag is true counts as sent. The input is cleared, the bar
                // is collapsed and the details are reloaded so the count and the popup data pick
                // up the new comment.
                if (mResultResp != null) {
                    if (mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show("发送成功");
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_HEADLINES_PINGLUN_OP.name(), UMengDataDistribution.ES_HEADLINES_PINGLUN_OP.value());
                        post_comment_input.setText("");
                        reply_layout1.setVisibility(View.VISIBLE);
                        hideSoftInput(reply_layout1.getWindowToken());
                        // Reloads with the headLinesID field rather than the parameter, so the
                        // reload follows the page's current id.
                        RESTUtil.getRest().executeTask(new mGetDataRunnable(headLinesID));
                    }
                } else {
                    // Only a missing body reports an error. A body with a false result shows
                    // nothing and leaves the draft and the bar as they were.
                    LogUtils.i("接口获取错误原因："+response.errorBody());
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            // A network failure is only logged; the draft and the expanded bar stay as they were.
            @Override
            public void onFailure(Throwable t) {
                LogUtils.i("接口获取错误原因："+t.toString());
                LogUtils.e(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Carries the id and the text read at tap time, so later edits to the input do not change what
     * is posted.
     */
    private class mPostSendRunnable implements Runnable{
        private String headLinesId;
        private String sendMsg;
        public mPostSendRunnable(String headLinesId,String sendMsg){
            this.headLinesId = headLinesId;this.sendMsg = sendMsg;
        }

        @Override
        public void run() {
            postSendMsg(headLinesId,sendMsg);
        }
    }
}
