/*
 * Hosts a web page in a WebView and exposes native features to it through a JavaScript bridge:
 * title changes, dialing, picture and file picking, QR scanning, user info and closing or leaving
 * the page. Link clicks are routed by scheme and host: in-app actions, external apps, or reload in
 * place. Picked pictures (arriving as an EventBus list) and picked files (arriving in
 * onActivityResult) share one upload path. That path fills allSelectedList, fetches an upload
 * token over Retrofit, uploads each path with UploadManager and collects the resulting URLs in
 * urlList. When every upload has reported back, the comma-joined URLs are passed to a page
 * callback chosen by upType.
 */
package com.velvatra.common.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.velvatra.common.base.AppManager;
import com.velvatra.common.base.BaseApplication;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.QiNiuBean;
import com.velvatra.common.bean.WebDataChanged;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.model.UserInfoToJs;
import com.velvatra.common.http.zone.ImageUploadToken;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.CameraCheckUseable;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PictureUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.filepicker.FilePicker;
import com.velvatra.commonlib.applib.filepicker.SelectFilePopupWindow;
import com.velvatra.commonlib.applib.filepicker.model.EssFile;
import com.velvatra.commonlib.applib.imageselector.zone.utils.PermissionsChecker;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.velvatra.commonlib.applib.zxing.activity.NewCaptureActivity;
import com.zenvotra.veducloud.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The layout comes from centerLayoutId, and onCenterViewCreated runs the WebView setup. The left
 * title button and the hardware back key both go through goBack, so web history is walked before
 * the screen closes.
 */
public class MyWarrantyWebViewActivity extends BaseTitleActivity {
    /**
     * Request code shared by both file-picker launches in openFileUpload, so onActivityResult can
     * recognize their results.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private static final String TAG = MyWarrantyWebViewActivity.class.getName();
    private WebView webView;
    /**
     * When true, onPageFinished copies the page title into the title bar. A settingTitle jsaction
     * link sets it to false, so a title chosen by the page is not overwritten by later page loads.
     */
    private boolean changeTitle = true;

    /**
     * Callback name recorded by the bridge's loadJSCallBack, together with the file name it passes
     * on.
     */
    public String loadAssestCallBack;
    
    /**
     * Loading dialog shown while an upload batch runs; closeUpload or the final upload report
     * dismisses it.
     */
    private Dialog upDialog;
    /**
     * Records which entry point last opened the picture picker; openTheAlbum sets it.
     */
    private WebType webType;

    @Override
    public void leftClick(View v) {
        goBack();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_my_base_web_view_layout;
    }
    /**
     * Page callback name written by both takePhoto and goToWeChatPayCallBack, so whichever runs
     * last wins.
     */
    public String callBackName;
    /**
     * Page callback name recorded by goToCaptrue before it opens the capture screen.
     */
    public String captureCallbackNme;

    /**
     * Local paths of the current upload batch. Its size is the number of reports
     * addUploadedImageOrFileToArrayList waits for, and it is cleared when the batch ends or fails
     * to start.
     */
    private List<String> allSelectedList = new ArrayList<>();
    /**
     * Receives every batch's paths, then each slot is replaced with the upload response at the
     * index given to the task.
     */
    private List<Object> pathList = new ArrayList<>();
    /**
     * Remote URLs of finished uploads, in completion order rather than selection order; it is
     * joined for the page callback and then cleared.
     */
    private List<String> urlList = new ArrayList<>();
    /**
     * Token response from the latest request; its base URL is read inside each upload's completion
     * handler to build the file's URL.
     */
    private ImageUploadToken qiNiuInfo;
    private UploadManager uploadManager;

    /**
     * Number of upload reports received for the current batch, reset to 0 when the batch
     * completes.
     */
    private int mUploadedCount;
    /**
     * Maximum number of pictures the page allows, 6 unless openAlbum(maxNum, num) sets it.
     */
    private int appMaxNum = 6;
    /**
     * Number of pictures the page says it already holds; openTheAlbum compares it with appMaxNum.
     */
    private int upNUm=0;

    /**
     * Selects the page callback when a batch completes: the picture value leads to callbackImgs
     * and the file value to callbackFilePath.
     */
    private String upType="";
    @Override
    public void onOtherClick(View v) {

    }
    public String url="";
    @Override
    @SuppressLint("JavascriptInterface")
    public void onCenterViewCreated(View rootView) {
    	// Registers for the scan-result and picked-picture events; onDestroy unregisters, so the
    	// two must stay paired.
    	EventBus.getDefault().register(this);
        // 顶部控件进行控制
        hideRight();
        Intent intent = getIntent();
        // Starting address. Its host is used later to decide which link clicks stay in this
        // WebView, and the QR handler derives the detail page address from it.
        url = intent.getStringExtra("KEY_URL");
        String title = intent.getStringExtra("KEY_TITLE");

        setMiddleTxt(title);

        // Cached login kept in a field so UploadAsyncTask can build upload keys from the account
        // id; the task reloads it from the cache if it is null.
        mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
        // Either extra, with its expected value, hides the title bar. The null checks keep a
        // missing extra from failing the equals call.
        if(intent.getStringExtra("SHOW_TITLE")!=null&&intent.getStringExtra("SHOW_TITLE").equals("不显示")){
            showTopView(false);
        }
        if(intent.getStringExtra("PUSH_WEB_BAR_INFO")!=null&&intent.getStringExtra("PUSH_WEB_BAR_INFO").equals("no")){
            showTopView(false);
        }

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // Passing true also drops cached files on disk, so each opening fetches the page's
        // resources again.
        webView.clearCache(true);

        settings.setJavaScriptEnabled(true);
        // The same bridge is registered under two names, so pages can call either one. Both
        // instances act on this activity's fields, because the inner class holds no state of its
        // own.
        webView.addJavascriptInterface(new AndroidInterfaceForJS(),"JavascriptInterface");

        webView.addJavascriptInterface(new AndroidInterfaceForJS(),"android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                // Links starting with jsaction are treated as commands and never loaded. A
                // settingTitle link carries the title in its last path segment, URL-encoded. For
                // example, ".../settingTitle/%E4%BD%A0" puts the decoded text in the title bar. An
                // openImg link opens the picture picker.
                if (url.startsWith("jsaction")) { //用于js与安卓交互，在其中处理页面跳转等。
                    if(url.contains("settingTitle")){
                        String[] split = url.split("/");
                        changeTitle =false;
                        String s = split[split.length-1];
                        //对中文转码
                        try {
                            String decodeTitle = URLDecoder.decode(s, "UTF-8");
                            setMiddleTxt(decodeTitle);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else if(url.contains("openImg")){
                        openTheAlbum(WebType.COMMON_REPAIR);
                    }

                } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(MyWarrantyWebViewActivity.this.url).getHost())) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        LogUtils.i("无法打开的url地址："+url);
                    }
                } else { //不是js动作设置再次指定url
                    // Same-host links are loaded here explicitly. Because the method returns true
                    // in every branch, WebView itself never follows a link.
                    webView.loadUrl(url);
                    LogUtils.i("加载的url地址："+url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start shows the waiting indicator, and onPageFinished hides it.
                showWaiting(null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWaiting();
                if(changeTitle){
                    setMiddleTxt(webView.getTitle());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Returning false leaves JavaScript alerts to WebView's default handling.
				return false;
            }
        });
        webView.loadUrl(url);
        LogUtils.i("加载的url地址："+url);
    }

    @Override
    public void setListener() {

    }


    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }



    public LoginResp mLoginResp;



    private void testJsGetUserInfo() {

        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(),UserInfo.class);
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
        UserInfoToJs mUserInfoToJs = new UserInfoToJs();
        mUserInfoToJs.name = mUserInfo.getUserInfo().getName();
        mUserInfoToJs.photo = mUserInfo.getUserInfo().getPhoto();
        mUserInfoToJs.majorName = mUserInfo.getUserInfo().getMajorName();
        mUserInfoToJs.accessToken = mLoginResp.getAccessToken();
        mUserInfoToJs.schoolId =mLoginResp.getSchoolInfo().get(0).getSchoolId();
        mUserInfoToJs.accountId =  mLoginResp.getAccountId();
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            mUserInfoToJs.appType = "teacher";
        } else if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            mUserInfoToJs.appType = "student";
        } else {
            mUserInfoToJs.appType = "";
        }
        String jsonString = JsonUtil.objectToJson(mUserInfoToJs).toString();
        LogUtils.i("转换的json 数据："+jsonString);
    }

    private void testCallIntent(String phoneNumber){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }

    public class AndroidInterfaceForJS {

        @JavascriptInterface
        public void callAndroid(final String msg) {
            // Posted to the UI thread because the title view may only be changed there.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    setMiddleTxt(msg);
                }
            });

        }

        @JavascriptInterface
        public void openQRScan() {
            Log.d(TAG, "openAlbum: ");
            // Answers with a fixed argument to the page function callbackCode, without starting a
            // scan.
            final String jsCall = "javascript:callbackCode('呵呵哒')";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(jsCall);
                }
            });
        }

        @JavascriptInterface
        public void callSomeBody(String phoneNumber) {
            Intent intent = new Intent();
            // ACTION_DIAL only fills in the number in the dialer; AppUtil.startCall decides how
            // the intent is launched.
            intent.setAction(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            AppUtil.startCall(MyWarrantyWebViewActivity.this, intent);
        }

        @JavascriptInterface
        public void openAlbum() {
            Log.d(TAG, "openAlbum: ");
        }

        @JavascriptInterface
        public void openAlbum(int num) {
            // Records how many pictures the page already has, keeps the current appMaxNum, and
            // opens the picker on the UI thread.
            upNUm =num;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    openTheAlbum(WebType.CHECK_IN_ON_DUTY);
                }
            });
            Log.d(TAG, "openAlbum 返回当前图片张数: " + num);
        }


        @JavascriptInterface
        public void openAlbum(int maxNum, int num) {
            // Both values are stored before the post, so openTheAlbum sees them when it runs. For
            // example, maxNum 9 and num 3 let the picker offer up to 6 more pictures.
            appMaxNum=maxNum;
            upNUm =num;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    openTheAlbum(WebType.CHECK_IN_ON_DUTY);
                }
            });
            Log.d(TAG, "openAlbum 返回当前图片张数: " + num + "  定义可选择最大张数：" + maxNum);

        }

        /*
          展示图片
         */
        @JavascriptInterface
        public void showPhoto(String imgUrl) {
            Intent intent = new Intent(MyWarrantyWebViewActivity.this, WebImageDetailActivity.class);
            intent.putExtra("KEY_IMG_URL", imgUrl);
            intent.putExtra("SHOW_TITLE","不显示");
            startActivity(intent);
        }


        @JavascriptInterface
        public void openFileUpload(int fileMaxNum,double fileMaxSize,int showFileNum) {
            //通过application对象实现跨页面传值
            BaseApplication.getsInstance().setFileChooseSize(fileMaxSize);
            LogUtils.i("js获取的文件大小限制："+fileMaxSize+"，最大上传文件数："+fileMaxNum+",h5动态显示文件数："+showFileNum);
            // Subtracting 0 changes nothing, so this branch is taken only when fileMaxNum is 0. In
            // that case a toast reports the limit and no picker opens.
            if((fileMaxNum- 0)==0){
                ToastManager.getInstance(getContext()).show("最多只能上传"+fileMaxNum+"个文件");
            }else{
              webView.post(new Runnable() {
              @Override
              public void run() {
                final SelectFilePopupWindow popupWindow = new SelectFilePopupWindow(getContext());
                popupWindow.show(getWindow().getDecorView());
                // The popup offers two routes: browsing freely, or choosing by the fixed list of
                // file types. Both start the picker with REQUEST_CODE_CHOOSE, so the choice comes
                // back through onActivityResult and enters the file upload path.
                popupWindow.setMaxNum(fileMaxNum);
                popupWindow.getBtn_sleect_one().setText("自选上传文件");
                popupWindow.getBtn_sleect_one().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilePicker.from(getActivity())
                                .chooseForBrowser()
                                .setMaxCount(fileMaxNum - 0)
                                .requestCode(REQUEST_CODE_CHOOSE)
                                .start();

                        popupWindow.dismiss();
                    }
                });
                popupWindow.getBtn_sleect_two().setText("按类型选择上传文件");
                popupWindow.getBtn_sleect_two().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilePicker.from(getActivity())
                                .chooseForMimeType()
                                .setMaxCount(fileMaxNum - 0)
                                .setFileTypes("png", "doc", "apk", "mp3", "gif", "pdf", "txt", "mp4", "zip")
                                .requestCode(REQUEST_CODE_CHOOSE)
                                .start();
                        popupWindow.dismiss();
                    }
                });
              }
              });
            }

        }

        /*
         * 展示http文件的方式：
         * 1、有的可以支持原生判断；
         * 2、需要跳到页面中展示
         */
        @JavascriptInterface
        public void showFile(String fileUrl) {

            // The extension checks are case-sensitive and cover only these exact spellings. A URL
            // ending in ".Pdf", for example, falls through to the unsupported-format toast.
            if (fileUrl.endsWith(".jpg") || fileUrl.endsWith(".JPG")
                    || fileUrl.endsWith(".png") || fileUrl.endsWith(".PNG")) {
                Intent intent = new Intent(MyWarrantyWebViewActivity.this, WebImageDetailActivity.class);
                intent.putExtra("KEY_IMG_URL", fileUrl);
                intent.putExtra("SHOW_TITLE","不显示");
                startActivity(intent);
            }

            // Image URLs already opened the viewer in the check above. They then reach the empty
            // else-if branch here, so they get no toast. Office documents, PDF and text files open
            // in FileShowActivity with the address under the "url" key.
            if (fileUrl.endsWith(".doc") || fileUrl.endsWith(".xls")
                    || fileUrl.endsWith(".xlsx") || fileUrl.endsWith(".XLS")
                    || fileUrl.endsWith(".DOC") || fileUrl.endsWith(".docx")
                    || fileUrl.endsWith(".DOCX") || fileUrl.endsWith(".PDF")
                    || fileUrl.endsWith(".pdf") || fileUrl.endsWith(".PPTX")
                    || fileUrl.endsWith(".pptx") || fileUrl.endsWith(".PPT")
                    || fileUrl.endsWith(".ppt") || fileUrl.endsWith(".TXT")
                    || fileUrl.endsWith(".txt")) {
                Bundle bundleData = new Bundle();
                bundleData.putString("url", fileUrl);
                Intent intent = new Intent(MyWarrantyWebViewActivity.this, FileShowActivity.class);
                intent.putExtras(bundleData);
                startActivity(intent);
            } else if (fileUrl.endsWith(".jpg") || fileUrl.endsWith(".JPG")
                    || fileUrl.endsWith(".png") || fileUrl.endsWith(".PNG")) {

            } else {
                ToastManager.getInstance(MyWarrantyWebViewActivity.this).show("抱歉不支持该格式预览");
            }
        }

        @JavascriptInterface
        public void openSweep() {
            // 扫一扫
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread because the permission check may show a dialog.
                    requestPremission();
                }
            });
        }

        /**
         * 关闭当前界面
         */
        @JavascriptInterface
        public void closeWeb() {
            MyWarrantyWebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void getUserInfo(final String callbackName) {
            // Builds the user summary from the cached user and login responses. The school id is
            // taken from the first school entry. appType becomes "teacher" or "student" for those
            // client types, and empty for any other.
            UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            UserInfoToJs mUserInfoToJs = new UserInfoToJs();
            mUserInfoToJs.name = mUserInfo.getUserInfo().getName();
            mUserInfoToJs.photo = mUserInfo.getUserInfo().getPhoto();
            mUserInfoToJs.majorName = mUserInfo.getUserInfo().getMajorName();
            mUserInfoToJs.accessToken = mLoginResp.getAccessToken();
            mUserInfoToJs.schoolId = mLoginResp.getSchoolInfo().get(0).getSchoolId();
            mUserInfoToJs.accountId = mLoginResp.getAccountId();
            if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                mUserInfoToJs.appType = "teacher";
            } else if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
                mUserInfoToJs.appType = "student";
            } else {
                mUserInfoToJs.appType = "";
            }
            final String jsonString = JsonUtil.objectToJson(mUserInfoToJs).toString();

            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Passes the JSON to the page by calling the named function with it as one
                    // single-quoted string argument.
                    webView.loadUrl("javascript:" + callbackName + "('" + jsonString + "')");
                }
            });
        }

        @JavascriptInterface
        public void goLogin() {
            // Every activity is finished before the login screen opens. Teacher clients get
            // ESLoginActivity, and every other client type gets the student login.
            AppManager.getAppManager().finishAllActivity();
            if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                skipToActivity(ESLoginActivity.class);
            } else {
                skipToActivity(ESLoginStudentActivity.class);
            }
        }

        /**
         * 记录回调函数名并发起微信支付
         */
        @JavascriptInterface
        public void goToWeChatPayCallBack(String jsonString, String callBack) {
            callBackName = callBack;
            doWeipay(jsonString);
        }

        /**
         * 返回界面
         * home 返回主页
         * login 进入登录界面
         */
        @JavascriptInterface
        public void goApp(String jsonString) {
            // Only the exact values "home" and "login" do anything; any other value is ignored.
            if (jsonString.equals("home")) {
                MyWarrantyWebViewActivity.this.finish();
            }
            if (jsonString.equals("login")) {
                goLogin();
            }

        }
        @JavascriptInterface
        public void goToCaptrue(String jsonString) {
            // Stores the callback name and opens the capture screen without the ZXING_FLAG extra
            // that requestPremission adds.
            captureCallbackNme = jsonString;
            skipToActivity(NewCaptureActivity.class);
        }

        @JavascriptInterface
        public void goDetailWebView(String jsonString) {
            goShopDetailWebView(jsonString);
        }

        @JavascriptInterface
        public void openQQ(String jsonString) {
            // Opens a chat through a custom-scheme URL built from the "qq" field of the JSON. A
            // missing field or bad JSON throws JSONException, which is only printed. When the app
            // is not installed, a toast is shown instead.
            if (isQQClientAvailable(getContext())) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + jsonObject.getString("qq") + "&version=3";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast("未发现qq应用，请先下载qq");
            }

        }

        @JavascriptInterface
        public void loadJSCallBack(String fileName,String callback){
            // fileName 为js文件名，callback 为回调函数名
            loadAssestCallBack = callback;
            loadAssestFile(fileName);
        }


        @JavascriptInterface
        public void takePhoto(String jsonString) {
            //弹出选择图片的窗口
            callBackName = jsonString;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    ZoneSelectPicturePopupWindow mSelectPicturePopupWindow = new ZoneSelectPicturePopupWindow(getContext());
                    mSelectPicturePopupWindow.show(getWindow().getDecorView());
                    mSelectPicturePopupWindow.setNum(1);
                }
            });
        }
    }

    /**
     * Entry points that open the picture picker: link clicks use COMMON_REPAIR, and the bridge's
     * openAlbum methods use CHECK_IN_ON_DUTY.
     */
    enum WebType {
        COMMON_REPAIR,CHECK_IN_ON_DUTY
    }

    private PermissionsChecker mPermissionsChecker;
    protected String[] PERMISSIONS;
    /**
     * Starts the QR scanner only when the camera permission is granted and CameraCheckUseable
     * reports the camera usable. The ZXING_FLAG value set here is the flag onEventMainThread
     * checks before acting on a scan result. When the permission is missing, the explanation
     * dialog is shown only if the system says a rationale should be displayed.
     */
    public void requestPremission() {
        PERMISSIONS = this.getPERMISSIONS();
        if (PERMISSIONS != null) {
            int length = PERMISSIONS.length;
            if (length > 0) {
                mPermissionsChecker = new PermissionsChecker(getContext());
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission
                        .CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.CAMERA)) {
                        showMissingPermissionDialog(getActivity());
                    }
                } else {
                    if (CameraCheckUseable.cameraIsCanUse()) {
                        Intent intent = new Intent(getContext(),NewCaptureActivity.class);
                        intent.putExtra("ZXING_FLAG","web二维码扫码");
                        startActivity(intent);
                    } else {
                        showMissingPermissionDialog(getActivity());
                    }
                }
            }
        }
    }

    @Override
    protected String[] getPERMISSIONS() {
        return new String[]{Manifest.permission.CAMERA};
    }

    /**
     * 显示缺少相机权限的提示框
     *
     * @param activity 用于创建提示框的界面
     */
    public void showMissingPermissionDialog(final Activity activity) {
        // Uses the shared dialog field and replaces the builder's content with a custom layout,
        // after show. Both buttons only dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialog);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);

        TextView dia_content = (TextView) dialog.getWindow().findViewById(R.id.dia_content);
        TextView remarkNotifyPositive = (TextView) dialog.getWindow().findViewById(R.id.positive);
        TextView remarkNotifyNegative = (TextView) dialog.getWindow().findViewById(R.id.nagetive);

        dia_content.setText("当前应用缺少相机权限。\n" + "请进入\"设置\"-\"权限管理\"-打开所需权限。");

        remarkNotifyPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }

        });
        remarkNotifyNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
    }
    public void goShopDetailWebView(String jsonString){

    };

    public void doWeipay(String json){};

    @Subscribe
    public void onEventMainThread(WebDataChanged<String> event) {
        if (event != null) {
            LogUtils.i("二维码获取的数据："+event.flag+","+event.msg);
            if (event.flag.equals("web二维码扫码")) {//二维码扫码
                if (event.msg.indexOf("type:web,") !=-1) {
                    String dataInfo[] = event.msg.split(",");
                    String reqUrl=url.replace("index.html#/","index.html#/checkDetail");
                    String loadUrl;
                    if(dataInfo.length>1&&dataInfo[1]!=null&&!dataInfo[1].equals("")){
                         loadUrl = reqUrl+"&id="+dataInfo[1];
                    }else{
                         loadUrl=reqUrl+"&id=null";
                    }
                    webView.loadUrl(loadUrl);
                    LogUtils.i("执行了二维码扫码跳转方法："+loadUrl);
                }

            }
        }
    }

    public void testImagUp() {
        ZoneSelectPicturePopupWindow mSelectPicturePopupWindow = new ZoneSelectPicturePopupWindow(getContext());
        mSelectPicturePopupWindow.show(getWindow().getDecorView());
    }
    public void loadAssestFile(String fileName){
    }
    
    @Subscribe
    public <T> void onEventMainThread(List<String> picturePaths) {
        if(picturePaths!=null&&!picturePaths.isEmpty()){
        	upType = "图片";
            upDialog = LoadingDialogUtils.createLoadingDialog(this, "正在上传图片", false);
            upDialog.show();
            List<File> files = new ArrayList<>();
            List<String> ysPaths = new ArrayList<>();
            for (int i = 0; i < picturePaths.size(); i++) {
                try {
                    File f = new File(picturePaths.get(i));
                    Bitmap bm = PictureUtil.getSmallBitmap(picturePaths.get(i));
                    FileOutputStream fos = new FileOutputStream(new File(PictureUtil.getAlbumDir(), "small_" + f.getName()));
                    bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                    fos.close();
                    LogUtils.i("压缩的路径：" + PictureUtil.getAlbumDir() + "/" + "small_" + f.getName());
                    files.add(new File(PictureUtil.getAlbumDir() + "/" + "small_" + f.getName()));
                    ysPaths.add(PictureUtil.getAlbumDir() + "/" + "small_" + f.getName());
                } catch (Exception e) {
                    LogUtils.i("web压缩error" + e.getLocalizedMessage());
                }
            }
            allSelectedList.addAll(ysPaths);
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            // The upload token is requested with the cached access token. Every failure route (an
            // empty token, an error response or a network failure) ends in closeUpload, which
            // drops the queued paths and the dialog.
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cms/qiniu");
            Call<ImageUploadToken> call = mRestService.getQiNiuImageUploadPermission(mLoginResp.getAccessToken());
            call.enqueue(new retrofit.Callback<ImageUploadToken>() {
                @Override
                public void onResponse(Response<ImageUploadToken> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        qiNiuInfo = response.body();
                        if (TextUtils.isEmpty(qiNiuInfo.getUptoken())) {
                            ToastManager.getInstance(getBaseContext()).show(getString(R.string.imageuploaderror));
                            closeUpload();
                            return;
                        }
                        uploadSelectedImageAndFileList(qiNiuInfo.getUptoken());
                    } else {
                        ErrorParseHelper.parseErrorMsg(MyWarrantyWebViewActivity.this, response.errorBody());
                        closeUpload();
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(getBaseContext()).show(getString(R.string.imageuploaderror));
                    closeUpload();
                }
            });
        }

    }

    /**
     * Reuses one UploadManager field across batches, although each UploadAsyncTask creates its own
     * for the actual put.
     */
    private List<Object> uploadSelectedImageAndFileList(String uploadToken) {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        List<Object> imageInfoList = new ArrayList<Object>(allSelectedList.size());
        asyncUploadAllImagesOrFile(uploadToken);
        return imageInfoList;
    }

    /**
     * Starts one AsyncTask per non-empty path and passes the path, the token and a running index.
     * Empty paths are skipped without using up an index.
     */
    private boolean asyncUploadAllImagesOrFile(String uploadToken) {
        int i = 0;
        if (!allSelectedList.isEmpty()) {
            pathList.addAll(allSelectedList);
        }
        for (String imagePath : allSelectedList) {
            if (TextUtils.isEmpty(imagePath)) {
                continue;
            }
            UploadAsyncTask uploadTask = new UploadAsyncTask();
            uploadTask.execute(imagePath, uploadToken, i++);
        }
        return true;
    }

    /** Closes the upload dialog and empties the queue of picked paths when an upload can't start. */
    private void closeUpload() {
        if (upDialog != null && upDialog.isShowing()) {
            upDialog.dismiss();
        }
        allSelectedList.clear();
    }

    /**
     * Called from each upload's completion handler, both on success and on failure. Once the
     * report count reaches the batch size, the collected URLs are joined with commas. For example,
     * ["a","b","c"] becomes "a,b,c" and is passed to the page function chosen by upType. Then the
     * dialog closes and the batch state resets for the next selection.
     */
    public void addUploadedImageOrFileToArrayList(int index, Object imageOrFileUrl) {
        if (pathList != null) {
            pathList.set(index, imageOrFileUrl);
            mUploadedCount++;
            if (mUploadedCount >= allSelectedList.size()) {
                if(upType.equals("图片")){
                    String URlImage="";
                    for(int i=0;i<urlList.size();i++){
                        if(i==urlList.size()-1){
                            URlImage = URlImage+urlList.get(i);
                        }else{
                            URlImage = URlImage+urlList.get(i)+",";
                        }
                    }
                    LogUtils.i("传递的图片地址："+URlImage);
                    String jsCall = "javascript:callbackImgs(\"" + URlImage + "\");";
                    webView.loadUrl(jsCall);
                }else if(upType.equals("文件")){
                    //js返回通知
                    String URlFile="";
                    for(int i=0;i<urlList.size();i++){
                        if(i==urlList.size()-1){
                            URlFile = URlFile+urlList.get(i);
                        }else{
                            URlFile = URlFile+urlList.get(i)+",";
                        }
                    }
                    LogUtils.i("传递的文件地址："+URlFile);
                    String jsCall = "javascript:callbackFilePath(\"" + URlFile + "\");";
                    webView.loadUrl(jsCall);
                }

                if(upDialog!=null&&upDialog.isShowing()){
                    upDialog.dismiss();
                }
                urlList.clear();
                allSelectedList.clear();
                mUploadedCount = 0;
            }
        }
    }

    /**
     * Uploads one file. The parameters are its local path, the upload token and the Integer index
     * used for pathList.
     */
    private class UploadAsyncTask extends AsyncTask<Object, Void, JSONObject> {
        private JSONObject mResponseObject;

        @Override
        protected JSONObject doInBackground(final Object... params) {
            File imageFile = new File(params[0].toString());
            if (mLoginResp == null) {
                mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            }
            // The storage key joins the account id, the current time in milliseconds and the file
            // name. For example, account 7 at 1000 ms with small_a.jpg gives "7_1000_small_a.jpg",
            // so repeated names in one account do not collide.
            String key = mLoginResp.getAccountId() + "_" + Calendar.getInstance().getTimeInMillis() + "_" + imageFile.getName();
            UploadManager uploadManager = new UploadManager();
            uploadManager.put(imageFile, key, params[1].toString(), new UpCompletionHandler() {

                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        String imageStr = JsonUtil.objectToJson(response);
                        ResponseObject imageObj = JsonUtil.jsonToBean(imageStr, ResponseObject.class);
                        QiNiuBean urlImagBean = new Gson().fromJson(response.toString(),QiNiuBean.class);
                        // The public URL is the token's base URL, a slash and the key returned in
                        // the upload response.
                        urlList.add(qiNiuInfo.getBaseUrl()+"/"+urlImagBean.getKey());
                        addUploadedImageOrFileToArrayList((Integer) params[2], imageObj.getNameValuePairs());
                    } else {
                        mResponseObject = null;
                        addUploadedImageOrFileToArrayList((Integer) params[2], null);
                    }
                }
            }, null);
            return mResponseObject;
        }
    }

    /**
     * Gson target used to pull the nameValuePairs member out of the serialized upload response;
     * that value is what gets stored in pathList.
     */
    class ResponseObject {
        Object nameValuePairs;

        public Object getNameValuePairs() {
            return nameValuePairs;
        }

        public void setNameValuePairs(Object nameValuePairs) {
            this.nameValuePairs = nameValuePairs;
        }
    }

    /**
     * Scans every installed package for one fixed package name. It returns false when the list is
     * null or holds no match.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    private void goBack() {
        // Walks back through web history first, and closes the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void openTheAlbum(WebType webType) {
        this.webType = webType;
        // Refuses to open the picker once the page already holds the maximum. For example, with
        // appMaxNum 6 and upNUm 6 a toast appears; with upNUm 2 the popup opens with both values,
        // so it can offer the remaining 4.
        if (upNUm >= appMaxNum) {
            ToastManager.getInstance(getContext()).show("最多只能上传" + appMaxNum + "张图片");
            return;
        }
        ZoneSelectPicturePopupWindow mSelectPicturePopupWindow = new ZoneSelectPicturePopupWindow(getContext());
        mSelectPicturePopupWindow.show(getWindow().getDecorView());
        mSelectPicturePopupWindow.setNum(appMaxNum, upNUm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only successful results of the file picker. The chosen files' paths join
        // allSelectedList, and the same token-then-upload flow as for pictures runs with upType
        // set to the file value. When there is no cached login, it returns before any dialog is
        // shown.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE){
            List<EssFile> essFileList = data.getParcelableArrayListExtra("extra_result_selection");
            LogUtils.i("所选文件个数："+essFileList.size());
            if(essFileList.size()>0){
                LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
                if(mLoginResp==null){
                    return;
                }
                upType = "文件";
                upDialog = LoadingDialogUtils.createLoadingDialog(this, "正在上传中", false);
                upDialog.show();
                for (EssFile file :essFileList) {
                    allSelectedList.add(file.getFile().getPath());
                }
                RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cms/qiniu");
                Call<ImageUploadToken> call = mRestService.getQiNiuImageUploadPermission(mLoginResp.getAccessToken());
                call.enqueue(new retrofit.Callback<ImageUploadToken>() {
                    @Override
                    public void onResponse(Response<ImageUploadToken> response, Retrofit retrofit) {
                        if (response.isSuccess()) {
                            qiNiuInfo = response.body();
                            if (TextUtils.isEmpty(qiNiuInfo.getUptoken())) {
                                ToastManager.getInstance(getBaseContext()).show("文件上传失败");
                                closeUpload();
                                return;
                            }
                            uploadSelectedImageAndFileList(qiNiuInfo.getUptoken());
                        } else {
                            ErrorParseHelper.parseErrorMsg(MyWarrantyWebViewActivity.this, response.errorBody());
                            closeUpload();
                        }

                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        ToastManager.getInstance(getBaseContext()).show(getString(R.string.imageuploaderror));
                        closeUpload();
                    }
                });

            }
        }


        // The superclass is called for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
