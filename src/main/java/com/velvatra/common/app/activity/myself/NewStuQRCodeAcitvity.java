/*
 * Screen that lists enrollment QR codes and lets the user share each one. initParams logs an
 * analytics event and calls reqStuQRList. That request fetches the code list with the cached
 * access token, draws a QR bitmap for each item's URL in createBitmaps, and then adds the items to
 * the adapter. Pull refresh, load-more and loadDataAsync do nothing, so that single request is the
 * only source of rows. fillAdapterData binds each row's title and bitmap and wires the share icon
 * to a panel limited to displaylist, and umShareListener turns share errors into toasts. A missing
 * login, a server error or a network failure each end in showNoData.
 */
package com.velvatra.common.app.activity.myself;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.NewstuQrCode;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.imageselector.zone.utils.DisplayUtils;
import com.velvatra.commonlib.applib.zxing.encode.EncodeHandler;
import com.zenvotra.veducloud.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NewStuQRCodeAcitvity  extends BaseXListViewActivity<NewstuQrCode> {

    private UserInfo  mUserInfo;
    private List<NewstuQrCode> codeInfos;
    @Override
    protected void showNoData(String emptyMsg) {
        // emptyMsg is ignored. The fixed no-enrollment message is always shown with the list_noly
        // drawable, and the 2 is passed straight through to showCustomNoData.
        showCustomNoData("暂无招生信息哦~~", 2, R.drawable.list_noly);
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }
    public UserInfo getUserInfo(){
        // Returns the cached UserInfo. When none is cached, it also asks UserManager to load the
        // user info (passing false) and still returns null for this call.
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        if (mUserInfo == null) {
            UserManager.getInstance(getActivity().getApplicationContext()).getUserInfo(false);
        }
        return mUserInfo;
    }

    @Override
    public void setListener() {
        super.setListener();
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public int adapterLayoutId() {
        return R.layout.activity_stu_qrcode_layout;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, NewstuQrCode item, boolean isScrolling) {

        mHolder.setText(R.id.icon_title,item.getTitle());
        // Bitmaps are built before items reach the adapter. A null here means QR encoding threw or
        // produced nothing for that URL, so the error drawable is shown instead.
        final Bitmap qrcodeBitmap = item.gettBitmap();
        ImageView img = (ImageView) mHolder.getView(R.id.icon_app_eqd);
        if (qrcodeBitmap != null) {
            img.setImageBitmap(qrcodeBitmap);
        } else {
            img.setImageResource(R.drawable.imageselector_default_error);
        }
        
        // The share panel opens only for rows that have a bitmap. It carries the item's title as
        // text and the bitmap as the image, and results go to umShareListener.
        mHolder.setOnClickListener(R.id.icon_share,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getUserInfo();
                        if (qrcodeBitmap != null && item != null) {
                            UMImage image = new UMImage(getContext(),
                                    qrcodeBitmap);
                                new ShareAction(getActivity())
                                        .setDisplayList(displaylist)
                                        .withText(item.getTitle())
                                        .withMedia(image)
                                        .setCallback(umShareListener).open();


                        }
                    }
                });
    }
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

            // Only errors that carry a Throwable lead to a toast, and only for the four platforms
            // in displaylist. If the target app is installed the toast reports a plain failure,
            // otherwise it says the app is missing. Both WeChat targets check their own media but
            // use the same not-installed text.
            if (t!=null) {
                Log.d("throw","throw:"+t.getMessage());
                if( platform.equals(SHARE_MEDIA.WEIXIN) ){

                    boolean resultBl = UMShareAPI.get(NewStuQRCodeAcitvity.this).isInstall(NewStuQRCodeAcitvity.this,SHARE_MEDIA.WEIXIN) ;

                    if(resultBl){
                        ToastManager.getInstance(NewStuQRCodeAcitvity.this).show("分享失败");
                    }else {
                        ToastManager.getInstance(NewStuQRCodeAcitvity.this).show("您没有安装微信应用，不能分享");
                    }
                }
                if( platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE) ){

                    boolean resultBl = UMShareAPI.get(NewStuQRCodeAcitvity.this).isInstall(NewStuQRCodeAcitvity.this,SHARE_MEDIA.WEIXIN_CIRCLE) ;

                    if(resultBl){
                        ToastManager.getInstance(NewStuQRCodeAcitvity.this).show("分享失败");
                    }else {
                        ToastManager.getInstance(NewStuQRCodeAcitvity.this).show("您没有安装微信应用，不能分享");
                    }
                }
                if( platform.equals(SHARE_MEDIA.SINA) ){

                    boolean resultBl = UMShareAPI.get(NewStuQRCodeAcitvity.this).isInstall(NewStuQRCodeAcitvity.this,SHARE_MEDIA.SINA) ;

                    if(resultBl){
                        ToastManager.getInstance(NewStuQRCodeAcitvity.this).show("分享失败");
                    }else {
                        ToastManager.getInstance(NewStuQRCodeAcitvity.this).show("您没有安装新浪微博应用，不能分享");
                    }
                }
                if( platform.equals(SHARE_MEDIA.QQ) ){

                    boolean resultBl = UMShareAPI.get(NewStuQRCodeAcitvity.this).isInstall(NewStuQRCodeAcitvity.this,SHARE_MEDIA.QQ) ;

                    if(resultBl){
                        ToastManager.getInstance(NewStuQRCodeAcitvity.this).show("分享失败");
                    }else {
                        ToastManager.getInstance(NewStuQRCodeAcitvity.this).show("您没有安装腾讯QQ应用，不能分享");
                    }
                }


            }


        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancelling shows the same failure toast as an error on an installed app.
            ToastManager.getInstance(NewStuQRCodeAcitvity.this).show("分享失败");
        }
    };
    /**
     * Share targets offered in the panel, in this order. onError has a branch for each of them.
     */
    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA   };
    @Override
    public void onItemClick(NewstuQrCode item) {

    }

    @Override
    public boolean enablePullRefresh() {
        // Both paging switches are off, so the list never asks for more pages.
        return false;
    }

    @Override
    public boolean enablePullLoad() {
        return false;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {

    }

    @Override
    public void initParams() {
        super.initParams();
        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_MAIN_ZSGL.name(), UMengDataDistribution.ES_MAIN_ZSGL.value());

        reqStuQRList();
    }

    private void reqStuQRList() {
        // The waiting dialog appears before the login check, so every exit below has to hide it:
        // the missing-login return, onResponse and onFailure.
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            showNoData("");
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<List<NewstuQrCode>> mCall = mRestService.getNewstuQRCode(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<NewstuQrCode>>() {
            @Override
            public void onResponse(Response<List<NewstuQrCode>> response, Retrofit retrofitInstance) {
                hideWaiting();
                if (response.isSuccess()) {
                    // A null body shows the empty view. Any non-null list, even an empty one, gets
                    // its bitmaps built and is added to the adapter.
                    codeInfos = response.body();
                    if (codeInfos!=null) {
                        createBitmaps(codeInfos);
                        addDataToAdapter(codeInfos);
                    }else {
                        showNoData("");
                    }

                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    showNoData("");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show(throwable.getLocalizedMessage());
                showNoData("");
            }
        });
    }
    private void createBitmaps(List<NewstuQrCode> codeInfos) {
        // Each item's bitmap is set on the item object itself, so the adapter reads it back
        // through gettBitmap without encoding again.
        for(NewstuQrCode codeInfo : codeInfos){
            initCode(codeInfo);
        }
    }
    // 创建二维码图片
    private void initCode(NewstuQrCode item) {
        String content = item.getUrl();
                    try {
                        // The QR side is 200 dp converted to pixels for this device; at a density
                        // factor of 2 that is about 400 px. An encoding exception is printed and
                        // leaves the item without a bitmap.
                        Bitmap qrcodeBitmap = EncodeHandler.createQRCode(
                                content, DisplayUtils.dp2px(getContext(), 200));
                        item.settBitmap(qrcodeBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
        }

}
