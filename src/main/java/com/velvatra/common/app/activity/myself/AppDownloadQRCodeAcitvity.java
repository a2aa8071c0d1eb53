/*
 * Shows an app download QR code with the user's photo and name, plus a share action in the title
 * bar. onCenterViewCreated picks the share icon, QR drawable and title from two things: whether
 * the client type is student, and whether the channel version is COMMON. It also hides the share
 * button on GAN_SU. The photo and name come from the cached LoginResp, with a default drawable and
 * a stored account or guest label as fallbacks. rightClick opens the share panel with a link that
 * depends on the channel, and umShareListener reports failures for each platform.
 */
package com.velvatra.common.app.activity.myself;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ChannelVersion;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 *  分享下载二维码
 */

public class AppDownloadQRCodeAcitvity extends BaseTitleActivity{

    private TextView mNameView;
    private CircleImageView mUserIcon;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_about_qrcode_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // The description and web title are built from the current app name, so the shared card
        // names whichever app is running.
        String appname = AppUtil.getCurrAppName(AppDownloadQRCodeAcitvity.this);
        String discribe = String.format("%s为职业院校教师和学生提供移动化管理、教学、学习、生活等服务",appname);
        ShareAction shareAction = new ShareAction(this)
                .setDisplayList(displaylist)
                .withText(discribe);
        String shareUrl = "";
        // COMMON shares one download page, and every other channel shares the other one.
        if(AppUtil.getChannelVersion(this) == ChannelVersion.COMMON) {
            shareUrl= "http://www.school-app.example/appxz1.html";
        }else {
            shareUrl= "http://www.regional-app.example/gsapp.html";
        }
        UMWeb umWeb = new UMWeb(shareUrl);
        umWeb.setTitle(String.format("%s客户端", appname));//分享的标题
        // open() shows a share panel limited to the platforms in displaylist; results come back
        // through umShareListener.
        shareAction.withMedia(umWeb).setCallback(umShareListener).open();
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Student clients get the student share icon. On GAN_SU, hideRight below removes the
        // button, so rightClick can only be reached on other channels.
        setRightImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)?R.drawable.share_student:R.drawable.share_img);
        if(AppUtil.getChannelVersion(this) == ChannelVersion.GAN_SU){
            hideRight();
        }
        ImageView icon_app_eqd = (ImageView) findViewById(R.id.icon_app_eqd);
        TextView icon_tv = (TextView) findViewById(R.id.icon_tv);
        icon_tv.setText(">> 扫描二维码，即可下载体验");
       // There are four cases: student/COMMON, student/other, non-student/COMMON and
       // non-student/other. Each sets its own QR drawable, and setTitle(true) is used only for
       // COMMON.
       if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){

           if(AppUtil.getChannelVersion(getContext()) == ChannelVersion.COMMON){
               icon_app_eqd.setImageResource(R.drawable.share_qrcode_stu);
               setTitle(true);
           }else{
               icon_app_eqd.setImageResource(R.drawable.img_qrcode_download_gaosu_student);
               setTitle(false);
           }
        }else{
           if(AppUtil.getChannelVersion(getContext()) == ChannelVersion.COMMON) {
               icon_app_eqd.setImageResource(R.drawable.share_qrcode);
               setTitle(true);
           }else{
               icon_app_eqd.setImageResource(R.drawable.img_qrcode_download_gansu_teacher);
               setTitle(false);
           }
        }

      // 显示用户头像
        mUserIcon = (CircleImageView) findViewById(R.id.iv_user_icon);
        // The header reads the photo and name from the cached LoginResp.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        String icon = mLoginResp.getAccountPhoto();
        if (!TextUtils.isEmpty(icon)) {
            // A remote photo uses info_moren as its placeholder and error image and is scaled into
            // 40x40 pixels; an empty photo url loads info_moren directly.
            Picasso.with(getContext()).load(icon).placeholder(R.drawable.info_moren).error(R.drawable.info_moren)
                    .resize(40, 40).centerInside().into(mUserIcon);
        }else {
            Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
        }
        // 显示用户姓名
        mNameView = (TextView) findViewById(R.id.tv_username);
        // The name color follows the client type: the student green for students and the teacher
        // blue otherwise.
        mNameView.setTextColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)? ContextCompat.getColor(this, R.color.student_style_green) :ContextCompat.getColor(this, R.color.teacher_style_blue));
        String mUsername = mLoginResp.getAccountName();
        // An empty account name falls back to the stored PRE_LOGIN_ACCOUNT value, and to "游客" when
        // nothing is stored.
        mNameView.setText(TextUtils.isEmpty(mUsername) ? SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", "游客") : mUsername);
    }
    /**
     * true sets the COMMON channel title and false sets the other channel's title.
     */
    private void setTitle(boolean isCommon){
        if(isCommon){
            setMiddleTxt("分享下载e智教二维码");
        }else{
            setMiddleTxt("职教云二维码");
        }
    }
    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }
  /*
  分享的渠道
 */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.SINA
    };
    /**
     * Listener for the share panel; only onError gives the user feedback.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA plat) {
            Log.d("plat", "platform" + plat);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A null throwable shows nothing. For each of the four platforms in displaylist, an
            // error shows a generic failure toast if that platform's app is installed, or a toast
            // saying the app is missing if it is not. Any other platform gets no toast.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
                boolean resultBl;
                if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                    resultBl = UMShareAPI.get(AppDownloadQRCodeAcitvity.this).isInstall(AppDownloadQRCodeAcitvity.this, SHARE_MEDIA.WEIXIN);
                    if (resultBl) {
                        ToastManager.getInstance(AppDownloadQRCodeAcitvity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(AppDownloadQRCodeAcitvity.this).show("您没有安装微信应用，不能分享");
                    }
                }
                if (platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    resultBl = UMShareAPI.get(AppDownloadQRCodeAcitvity.this).isInstall(AppDownloadQRCodeAcitvity.this, SHARE_MEDIA.WEIXIN_CIRCLE);
                    if (resultBl) {
                        ToastManager.getInstance(AppDownloadQRCodeAcitvity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(AppDownloadQRCodeAcitvity.this).show("您没有安装微信应用，不能分享");
                    }
                }
                if (platform.equals(SHARE_MEDIA.SINA)) {
                    resultBl = UMShareAPI.get(AppDownloadQRCodeAcitvity.this).isInstall(AppDownloadQRCodeAcitvity.this, SHARE_MEDIA.SINA);
                    if (resultBl) {
                        ToastManager.getInstance(AppDownloadQRCodeAcitvity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(AppDownloadQRCodeAcitvity.this).show("您没有安装新浪微博应用，不能分享");
                    }
                }
                if (platform.equals(SHARE_MEDIA.QQ)) {
                    resultBl = UMShareAPI.get(AppDownloadQRCodeAcitvity.this).isInstall(AppDownloadQRCodeAcitvity.this, SHARE_MEDIA.QQ);
                    if (resultBl) {
                        ToastManager.getInstance(AppDownloadQRCodeAcitvity.this).show("分享失败");
                    } else {
                        ToastManager.getInstance(AppDownloadQRCodeAcitvity.this).show("您没有安装腾讯QQ应用，不能分享");
                    }
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };
}
