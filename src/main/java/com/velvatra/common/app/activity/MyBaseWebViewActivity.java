/*
 * Hosts a web page in a WebView under the base title bar and bridges that page to native features.
 * The start URL, title and header visibility come from intent extras. A JavaScript object exposed
 * to the page lets it set the title, dial, pick images or files, scan codes, read cached user
 * data, and leave the screen. Picked image paths arrive as EventBus List<String> events, and
 * picked files arrive through onActivityResult. Both fetch an upload token over REST, upload each
 * path on its own AsyncTask, and collect the resulting URLs in shared lists. When the completion
 * count reaches the queue size, they call a JS callback with the comma-joined URLs.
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
import android.os.Build;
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
import com.velvatra.common.utils.DataConvertUtils;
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
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MyBaseWebViewActivity extends BaseTitleActivity {

    /**
     * Stays true until a jsaction settingTitle URL clears it. While it is true, every finished
     * page load replaces the header with the page's document title.
     */
    private boolean changeTitle = true;
    /**
     * Start URL from KEY_URL. Its host decides which links stay inside the WebView, and the scan
     * handler derives a detail URL from it.
     */
    public String url = "";
    private static final String TAG = MyBaseWebViewActivity.class.getName();
    private WebView webView;
    /**
     * These three callback names are set by the JS interface before it hands off to doWeipay, the
     * scanner or loadAssestFile. Inside this class they are only written, never read.
     */
    public String callBackName;
    public String captureCallbackNme;
    public String loadAssestCallBack;
    /**
     * Cached login read at creation. UploadAsyncTask reloads it if it is null, because every
     * storage key starts with its account id.
     */
    public LoginResp mLoginResp;
    //七牛上传的token
    private ImageUploadToken qiNiuInfo;
    //存放需要上传到七牛的图片或文件集合
    private List<String> allSelectedList = new ArrayList<>();
    /**
     * Receives a copy of the queued paths when uploads start. Each finished upload then overwrites
     * slot index with its response data, or with null on failure.
     */
    private List<Object> pathList = new ArrayList<>();
    /**
     * Public URLs of successful uploads, in completion order. It is joined into one string and
     * cleared when the batch completes.
     */
    private List<String> urlList = new ArrayList<>();
    /**
     * Created lazily by uploadSelectedImageAndFileList. Each UploadAsyncTask builds its own
     * UploadManager for the actual put.
     */
    private UploadManager uploadManager;
    /**
     * Non-cancelable loading dialog for the current batch. It is dismissed by closeUpload on token
     * failure or by addUploadedImageOrFileToArrayList when the batch ends.
     */
    private Dialog upDialog;
    /**
     * Counts finished uploads in the batch, failed ones included, so a failure cannot stall
     * completion. It is reset to 0 after the JS callback fires.
     */
    private int mUploadedCount;
    /**
     * Passed to FilePicker by both file-picker buttons and matched in onActivityResult, so either
     * button's result reaches the upload path.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private int appMaxNum = 6;      //图片或文件的最大上传数
    /**
     * Written by the page's openAlbum calls. openTheAlbum refuses to open once it reaches
     * appMaxNum; for example, 6 already shown with a max of 6 gives a toast instead of the picker.
     */
    private int upNUm = 0;     //本地图片最大上传数
    private String upType = "";    //判断当前上传的是文件还是图片。
    /**
     * Records which entry point opened the picker (jsaction openImg or the page's openAlbum). It
     * is only stored here.
     */
    private WebType webType;
    /**
     * Filled from getPERMISSIONS by requestPremission. In this class that is the one-element
     * camera array.
     */
    protected String[] PERMISSIONS;
    private PermissionsChecker mPermissionsChecker;

    /**
     * The header back button shares the back-key logic, so it steps back in web history before
     * closing the screen.
     */
    @Override
    public void leftClick(View v) {
        goBack();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        // The layout must contain R.id.webview, which onCenterViewCreated looks up and configures.
        return R.layout.activity_my_base_web_view_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    /**
     * 初始组件
     *
     * @param rootView
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void onCenterViewCreated(View rootView) {
        // Registration pairs with the unregister in onDestroy. Without it, the two
        // onEventMainThread subscribers never receive picked images or scan results.
        EventBus.getDefault().register(this);
        //隐藏title右边的按钮
        hideRight();
        //接受传递跳转链接和标题
        Intent intent = getIntent();
        this.url = intent.getStringExtra("KEY_URL");
        // A missing title becomes an empty string, so title.equals further down cannot throw.
        String title = DataConvertUtils.StringIsNullConvert(intent.getStringExtra("KEY_TITLE"),"");
        setMiddleTxt(title);
        //缓存用户登录信息
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        //判断隐藏title的条件
        if (null != intent.getStringExtra("SHOW_TITLE") && intent.getStringExtra("SHOW_TITLE").equals("不显示")) {
            // A matching value in either extra hides the header. Both checks run independently, so
            // either one is enough.
            showTopView(false);
        }
        //推送进入的webview,不显示title
        if (null != intent.getStringExtra("PUSH_WEB_BAR_INFO") && intent.getStringExtra("PUSH_WEB_BAR_INFO").equals("no")) {
            this.showTopView(false);
        }
        //开始配置并加载数据到webview中
        webView = (WebView) findViewById(R.id.webview);
        WebSettings ws = this.webView.getSettings();
        //启用localStorage存储
        ws.setDomStorageEnabled(true);
        // Passing true also clears disk-cached resources, so the first load fetches the page
        // fresh.
        this.webView.clearCache(true);
        //设置js可用
        ws.setJavaScriptEnabled(true);
        // 通过addJavascriptInterface()将Java对象映射到JS对象
        // 参数1：Javascript对象名
        // 参数2：Java对象名
        if (title.equals("我的值班")){
            // The bridge name depends on the title. The page whose title matches the
            // CHECK_IN_ON_DUTY label reaches it as window.JavascriptInterface, and every other
            // page as window.android; both get the same methods.
            webView.addJavascriptInterface(new AndroidInterfaceForJS(), "JavascriptInterface");
        }else {
            webView.addJavascriptInterface(new AndroidInterfaceForJS(), "android");
        }

        // Routes every navigation itself: jsaction URLs become native actions, other hosts go to
        // an external app, and same-host links are loaded explicitly.
        this.webView.setWebViewClient(new WebViewClient() {

            //加载当前url
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page signals actions by navigating to URLs beginning with jsaction. For
                // settingTitle, the last path segment is URL-decoded as UTF-8, so a final segment
                // of My%20Page sets the header to "My Page".
                if (url.startsWith("jsaction")) {
                    if (url.contains("settingTitle")) {
                        String[] strings = url.split("/");
                        // Clearing the flag stops onPageFinished from later overwriting the title
                        // the page chose.
                        changeTitle = false;
                        String title = strings[strings.length - 1];
                        try {
                            String realTitle = URLDecoder.decode(title, "UTF-8");
                            setMiddleTxt(realTitle);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (url.contains("openImg")) {
                        // Opens the picker under the current upNUm/appMaxNum limits, without the
                        // page reporting a count first.
                        openTheAlbum(WebType.COMMON_REPAIR);
                    }
                } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(MyBaseWebViewActivity.this.url).getHost())) {
                    try {
                        // When no app can handle the link, startActivity throws; the exception is
                        // caught and only logged, so the page stays where it is.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        LogUtils.i("无法打开的url地址：" + url);
                    }
                } else {
                    // Same-host links are loaded explicitly. Returning true below means the
                    // WebView never navigates on its own.
                    MyBaseWebViewActivity.this.webView.loadUrl(url);
                    LogUtils.i("加载的url地址：" + url);
                }
                return true;
            }

            //开始加载页面
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 开始
                super.onPageStarted(view, url, favicon);
                // Each page start shows the waiting indicator, and the matching onPageFinished
                // hides it.
                showWaiting(null);
            }

            //加载页面完成
            @Override
            public void onPageFinished(WebView view, String url) {
                // 结束网页加载
                super.onPageFinished(view, url);
                hideWaiting();
                if (changeTitle) {
                    // Uses the document title of whichever page just finished loading, including
                    // in-site links, until the page sets its own title.
                    setMiddleTxt(webView.getTitle());
                }
            }


        });

        //加载当前页面的
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                                     String message, JsResult result) {
                // Returning false leaves alert() to the WebView's default handling.
                return false;
            }
        });

        this.webView.loadUrl(url);
        LogUtils.i("加载的url地址：" + url);
        // WebView.getCurrentWebViewPackage exists only from API 26. The check lets older devices
        // skip the version log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
            if (webViewPackageInfo != null){
                LogUtils.i("WebView version: " + webViewPackageInfo.versionName);
            }
        }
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

    /**
     * ACTION_DIAL opens the dialer pre-filled with the number, so the user still confirms the
     * call. The phone string is appended to tel: exactly as the page sent it.
     */
    private void callPhone(String phone) {
        Intent callIntent = new Intent();
        callIntent.setAction(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + phone));
        AppUtil.startCall(MyBaseWebViewActivity.this, callIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy, so no EventBus delivery reaches this activity once it
        // is gone.
        EventBus.getDefault().unregister(this);
    }


    /**
     * 打开选择图片控件
     */
    private void openTheAlbum(WebType webType) {
        // Records the entry point, then enforces the limit. With appMaxNum 6 and upNUm 6 the user
        // gets a toast. Otherwise the popup is told both the max and the count already present.
        this.webType = webType;
        if (upNUm >= appMaxNum) {
            ToastManager.getInstance(getContext()).show("最多只能上传" + appMaxNum + "张图片");
            return;
        }
        ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(this.getContext());
        popupWindow.show(getWindow().getDecorView());
        popupWindow.setNum(appMaxNum, upNUm);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed through goBack, so it walks the web history first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBack() {
        // Steps back in the WebView's history while it can, and only closes the activity once the
        // history is exhausted.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }


    /**
     * 请求权限
     */
    public void requestPremission() {
        // Launches the scanner only when the camera permission is granted and cameraIsCanUse
        // succeeds. When the permission is missing, the explanatory dialog appears only if the
        // system says a rationale should be shown; otherwise nothing happens, because no
        // permission request is made here.
        PERMISSIONS = getPERMISSIONS();
        if (PERMISSIONS != null && PERMISSIONS.length > 0) {
            // 缺少权限时, 进入权限配置页面
            mPermissionsChecker = new PermissionsChecker(getContext());
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                if (CameraCheckUseable.cameraIsCanUse()) {
                    Intent intent = new Intent(getContext(), NewCaptureActivity.class);
                    // This flag value is the literal that onEventMainThread(WebDataChanged)
                    // compares against, so only scans started here reload the page.
                    intent.putExtra("ZXING_FLAG", "web二维码扫码");
                    startActivity(intent);
                } else {
                    showMissingPermissionDialog(getActivity());
                }
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.CAMERA)) {
                    showMissingPermissionDialog(getActivity());
                }
            }
        }
    }

    @Override
    protected String[] getPERMISSIONS() {
        // The one permission requestPremission checks before scanning.
        return new String[]{
                Manifest.permission.CAMERA,
        };
    }

    /**
     * 显示提示对话框
     */
    public void showMissingPermissionDialog(final Activity activity) {
        // Both buttons only dismiss the dialog; the message text asks the user to enable the
        // permission in settings by hand.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialog);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);
        TextView dia_content = (TextView) dialog.getWindow().findViewById(R.id.dia_content);
        TextView remarkNotifyPositive = (TextView) dialog.getWindow().findViewById(R.id.positive);
        TextView remarkNotifyNegative = (TextView) dialog.getWindow().findViewById(R.id.nagetive);

        dia_content.setText("当前应用缺少相机权限。\n请进入\"设置\"-\"权限管理\"-打开所需权限。");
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

    @Subscribe
    public void onEventMainThread(final WebDataChanged<String> mWebDataChanged) {
        // Scan results count only when the flag matches and the text contains "type:web,". The
        // second comma-separated piece is the id. For "type:web,42" the page loads the URL with
        // "index.html#/" replaced by "index.html#/checkDetail" plus "&id=42". For "type:web,"
        // split drops the trailing empty piece, the length is 1, and "&id=null" is appended.
        if (mWebDataChanged != null) {
            LogUtils.i("二维码获取的数据：" + mWebDataChanged.flag + "," + mWebDataChanged.msg);

            if (mWebDataChanged.flag.equals("web二维码扫码")) {

                if (mWebDataChanged.msg.indexOf("type:web,") != -1) {
                    String[] sweepData = mWebDataChanged.msg.split(",");
                    // String.replace rewrites every occurrence of the route marker, not just the
                    // first.
                    String url = this.url.replace("index.html#/","index.html#/checkDetail");
                    if (sweepData.length > 1 && sweepData[1] != null && !sweepData[1].equals("")) {
                        url = url + "&id=" + sweepData[1];
                    } else {
                        url = url + "&id=null";
                    }
                    this.webView.loadUrl(url);
                    LogUtils.i("执行了二维码扫码跳转方法：" + url);
                }

            }
        }
    }

    /**
     * 打开选择图片控件
     */
    public void testImagUp() {
        // Opens the image picker without setting any count limit, unlike openTheAlbum.
        ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(this.getContext());
        popupWindow.show(getWindow().getDecorView());
    }


    @Subscribe
    public <T> void onEventMainThread(final List<String> picturePaths) {
        // For each picked path, the image is decoded through getSmallBitmap and re-encoded as JPEG
        // at quality 40 into small_<name> in the album directory. A path that throws is logged and
        // skipped, so the queued list can be shorter than the picked one. After that, an upload
        // token is requested.
        if (picturePaths != null && !picturePaths.isEmpty()) {
            upType = "图片";
            upDialog = LoadingDialogUtils.createLoadingDialog(this, "正在上传图片", false);
            upDialog.show();
            List<File> files = new ArrayList<File>();
            List<String> ysPaths = new ArrayList<String>();
            for (int i = 0; i < picturePaths.size(); i++) {
                try {
                    File f = new File(picturePaths.get(i));
                    Bitmap bm = PictureUtil.getSmallBitmap(picturePaths.get(i));
                    FileOutputStream fos = new FileOutputStream(new File(PictureUtil.getAlbumDir(), "small_" + f.getName()));
                    // Quality 40 trades image detail for smaller uploads. The compressed copies,
                    // not the originals, are what get uploaded.
                    bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                    fos.close();
                    LogUtils.i("压缩的路径：" + PictureUtil.getAlbumDir() + "/small_" + f.getName());
                    files.add(new File(PictureUtil.getAlbumDir() + "/small_" + f.getName()));
                    ysPaths.add(PictureUtil.getAlbumDir() + "/small_" + f.getName());
                } catch (Exception e) {
                    LogUtils.i("web压缩error" + e.getLocalizedMessage());
                }
            }
            // Appended rather than replaced, so the batch size used in
            // addUploadedImageOrFileToArrayList is the whole of allSelectedList.
            allSelectedList.addAll(ysPaths);
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cms/qiniu");
            // This local login shadows the field. A null cache would throw here before the request
            // is sent.
            Call<ImageUploadToken> call = mRestService.getQiNiuImageUploadPermission(mLoginResp.getAccessToken());
            call.enqueue(new Callback<ImageUploadToken>() {
                @Override
                public void onResponse(Response<ImageUploadToken> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        qiNiuInfo = response.body();
                        // A successful response with an empty token is treated like a failure:
                        // toast, then closeUpload to drop the queued paths.
                        if (TextUtils.isEmpty(qiNiuInfo.getUptoken())) {
                            ToastManager.getInstance(MyBaseWebViewActivity.this.getBaseContext()).show(MyBaseWebViewActivity.this.getString(R.string.imageuploaderror));
                            closeUpload();
                        } else {
                            uploadSelectedImageAndFileList(qiNiuInfo.getUptoken());
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(MyBaseWebViewActivity.this, response.errorBody());
                        closeUpload();
                    }
                }

                @Override
                public void onFailure(Throwable arg0) {
                    ToastManager.getInstance(MyBaseWebViewActivity.this.getBaseContext()).show(getString(R.string.imageuploaderror));
                    closeUpload();
                }
            });
        }
    }

    /**
     * Target type for re-reading the serialized upload response. Whatever lands in nameValuePairs
     * is what gets stored into pathList.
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
     * Creates the shared UploadManager on first use, then starts one task per queued path. The
     * returned list is only pre-sized and holds no elements.
     */
    private List<Object> uploadSelectedImageAndFileList(String token) {

        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        List<Object> imageInfoList = new ArrayList<>(allSelectedList.size());
        //开始上传图片
        asyncUploadAllImagesOrFile(token);
        return imageInfoList;
    }

    /**
     * Takes three parameters: the path, the upload token, and the Integer slot index into
     * pathList. Completion is reported through the upload handler, not the task result.
     */
    private class UploadAsyncTask extends AsyncTask<Object, Void, JSONObject> {
        private JSONObject mResponseObject;

        @Override
        protected JSONObject doInBackground(Object... params) {
            File imageFile = new File(params[0].toString());
            if (mLoginResp == null) {
                mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            }
            // The storage key is accountId_millis_fileName, for example 123_<millis>_small_a.jpg.
            // The millisecond stamp keeps repeated uploads of the same file from sharing a key.
            String key = mLoginResp.getAccountId() + "_" + Calendar.getInstance().getTimeInMillis() + "_"
                    + imageFile.getName();
            UploadManager uploadManager = new UploadManager();
            // put returns before the upload finishes. The handler runs later, so doInBackground
            // returns mResponseObject without waiting for it.
            uploadManager.put(imageFile, key, params[1].toString(), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        //上传成功了
                        //响应结果
                        String imager = JsonUtil.objectToJson(response);
                        //重新解析
                        ResponseObject imageObj = JsonUtil.jsonToBean(imager, ResponseObject.class);
                        //添加到集合
                        QiNiuBean urlImagBean = new Gson().fromJson(response.toString(), QiNiuBean.class);
                        // The public URL is the token's base URL, a slash, and the key echoed back
                        // in the response.
                        urlList.add(qiNiuInfo.getBaseUrl() + "/" + urlImagBean.getKey());
                        addUploadedImageOrFileToArrayList((Integer) params[2], imageObj.getNameValuePairs());
                    } else {
                        mResponseObject = null;
                        // A failed upload still reports its slot, with null, so the completion
                        // count can reach the batch size.
                        addUploadedImageOrFileToArrayList((Integer) params[2], null);
                    }
                }
            }, null);
            return mResponseObject;
        }
    }


    private boolean asyncUploadAllImagesOrFile(String token) {
        // The index advances only for non-empty paths. For ["a", "", "b"] the tasks receive 0 and
        // 1.
        int index = 0;
        if (!allSelectedList.isEmpty()) {
            // Copies the queued paths before any task starts, so pathList.set(index, …) has a slot
            // to overwrite.
            pathList.addAll(allSelectedList);
        }
        for (String string : allSelectedList) {
            if (TextUtils.isEmpty(string)) {
                continue;
            }
            UploadAsyncTask uploadTask = new UploadAsyncTask();
            // AsyncTask.execute uses the default serial executor, so the tasks' doInBackground
            // calls run one after another.
            uploadTask.execute(string, token, index++);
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
     * Runs once per finished upload. When the count reaches the queue size, the collected URLs are
     * joined with commas and passed to the page's callbackImgs for images or callbackFilePath for
     * files, chosen by upType. For example, ["u1", "u2"] becomes "u1,u2". Failed uploads add no
     * URL, so the string can hold fewer entries than were queued.
     */
    public void addUploadedImageOrFileToArrayList(int index, Object imgOrFile) {
        if (pathList != null) {
            pathList.set(index, imgOrFile);
            mUploadedCount++;
            if (mUploadedCount >= allSelectedList.size()) {
                if (upType.equals("图片")) {
                    String URlImage = "";
                    for (int i = 0; i < urlList.size(); i++) {
                        if (i == urlList.size() - 1) {
                            URlImage = URlImage + urlList.get(i);
                        } else {
                            URlImage = URlImage + urlList.get(i) + ",";
                        }
                    }
                    LogUtils.i("传递的图片地址：" + URlImage);
                    // The joined URLs are inserted between double quotes in a javascript: URL, so
                    // the page receives them as one string argument.
                    String jsCall = "javascript:callbackImgs(\"" + URlImage + "\");";
                    webView.loadUrl(jsCall);

                } else if (upType.equals("文件")) {
                    String URlFile = "";
                    for (int i = 0; i < urlList.size(); i++) {
                        if (i == urlList.size() - 1) {
                            URlFile = URlFile + urlList.get(i);
                        } else {
                            URlFile = URlFile + urlList.get(i) + ",";
                        }
                    }
                    LogUtils.i("传递的文件地址：" + URlFile);
                    String jsCall = "javascript:callbackFilePath(\"" + URlFile + "\");";
                    webView.loadUrl(jsCall);
                }
                // Batch cleanup runs only after the JS callback, leaving the lists and counter
                // empty for the next pick.
                if (upDialog != null && upDialog.isShowing()) {
                    upDialog.dismiss();
                }
                urlList.clear();
                allSelectedList.clear();
                mUploadedCount = 0;
            }
        }
    }

    /**
     * Labels the two picker entry points: the jsaction openImg route and the page's openAlbum
     * calls.
     */
    private enum WebType {
        COMMON_REPAIR()/**通用报事报修**/,
        CHECK_IN_ON_DUTY()/**我的值班**/;
    }

    //加载assest文件
    public void loadAssestFile(String str) {

    }

    //跳往商店详情
    public void goShopDetailWebView(String str) {

    }

    //微信支付
    public void doWeipay(String value) {

    }

    //检查是否有QQ
    public static boolean isQQClientAvailable(Context context) {

        // Walks every installed package looking for the one package name in the literal. It
        // returns false when the list is null or has no match.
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

    //网页调用的接口
    public class AndroidInterfaceForJS {
        @JavascriptInterface
        public void callAndroid(final String title) {
            // Bridge methods are called on a WebView background thread, so the title change is
            // posted to the UI thread through webView.post.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    setMiddleTxt(title);
                }
            });
            // 在JS调用该方法时传入的参数会传入title中
        }

        @JavascriptInterface
        public void openQRScan() {
            Log.d(TAG, "openAlbum: ");
            // Does not open a scanner. It posts a fixed literal back to the page's callbackCode
            // function.
            final String jsCall = "javascript:callbackCode('呵呵哒')";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(jsCall);
                }
            });
        }

        @JavascriptInterface
        public void callSomeBody(String phone) {
            // Runs on the bridge thread; callPhone only builds the dial intent and starts it.
            callPhone(phone);
        }

        @JavascriptInterface
        public void openAlbum() {
            //调用相册的api方法
            Log.d(TAG, "openAlbum: ");
        }

        @JavascriptInterface
        public void openAlbum(int locNum) {
            //调用相册的api方法
            upNUm = locNum;
            // Updates only the count already shown. appMaxNum keeps its last value, 6 by default.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    openTheAlbum(WebType.CHECK_IN_ON_DUTY);
                }
            });
            Log.d(TAG, "openAlbum 返回当前图片张数: " + locNum);
        }

        @JavascriptInterface
        public void openAlbum(int appMaxNum, int locNum) {
            //调用相册的api方法
            MyBaseWebViewActivity.this.appMaxNum = appMaxNum;
            upNUm = locNum;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    openTheAlbum(WebType.CHECK_IN_ON_DUTY);
                }
            });
            Log.d(TAG, "openAlbum 返回当前图片张数: " + locNum + "  定义可选择最大张数：" + appMaxNum);
        }

        @JavascriptInterface
        public void showPhoto(String imgUrl) {
            // The viewer is opened with its title bar hidden through the same SHOW_TITLE value
            // this activity checks.
            Intent intent = new Intent(MyBaseWebViewActivity.this, WebImageDetailActivity.class);
            intent.putExtra("KEY_IMG_URL", imgUrl);
            intent.putExtra("SHOW_TITLE", "不显示");
            startActivity(intent);
        }

        @JavascriptInterface
        public void openFileUpload(int maxNum, double maxSize, int ysNum) {
            //调用文件选择的api方法
            //打开手机路径选择器，添加选择路径画面
            BaseApplication.getsInstance().setFileChooseSize(maxSize);
            LogUtils.i("js获取的文件大小限制：" + maxSize + "，最大上传文件数：" + maxNum + ",h5动态显示文件数：" + ysNum);
            //不扣除h5已显示的文件数
            ysNum = 0;
            if (maxNum - ysNum == 0) {
                ToastManager.getInstance(getContext()).show("最多只能上传" + maxNum + "个文件");
            } else {
                // Copies ysNum into a variable that is never reassigned, so the click listeners
                // inside the Runnable can capture it.
                int finalYsNum = ysNum;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                SelectFilePopupWindow popupWindow = new SelectFilePopupWindow(MyBaseWebViewActivity.this.getContext());
                popupWindow.show(getWindow().getDecorView());
                popupWindow.setMaxNum(maxNum);
                popupWindow.getBtn_sleect_one().setText("自选上传文件");
                popupWindow.getBtn_sleect_one().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons use REQUEST_CODE_CHOOSE, so onActivityResult handles either
                        // result. The second button restricts the choice to the listed extensions.
                        FilePicker.from(getActivity())
                                .chooseForBrowser()
                                .setMaxCount(maxNum - finalYsNum)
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
                                .setMaxCount(maxNum - finalYsNum)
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

        @JavascriptInterface
        public void showFile(String filePath) {
            //打开文件信息
            String url = filePath;
            // Matching is by suffix, with only the listed letter cases. Images open the image
            // viewer and listed document types open FileShowActivity. Anything else, such as
            // "a.Pdf", gets the unsupported-format toast; the else-if keeps images from also
            // getting it.
            if (url.endsWith(".jpg") || url.endsWith(".JPG") || url.endsWith(".png") || url.endsWith(".PNG")) {
                Intent intent = new Intent(MyBaseWebViewActivity.this, WebImageDetailActivity.class);
                intent.putExtra("KEY_IMG_URL", url);
                intent.putExtra("SHOW_TITLE", "不显示");
                startActivity(intent);
            }
            if (url.endsWith(".doc") || url.endsWith(".xls") || url.endsWith(".xlsx") || url.endsWith(".XLS") || url.endsWith(".DOC") || url.endsWith(".docx") || url.endsWith(".DOCX") || url.endsWith(".PDF") || url.endsWith(".pdf") || url.endsWith(".PPTX") || url.endsWith(".pptx") || url.endsWith(".PPT") || url.endsWith(".ppt") || url.endsWith(".TXT") || url.endsWith(".txt")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                Intent intent = new Intent(MyBaseWebViewActivity.this, FileShowActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (!(url.endsWith(".jpg") || url.endsWith(".JPG") || url.endsWith(".png") || url.endsWith(".PNG"))) {
                ToastManager.getInstance(MyBaseWebViewActivity.this).show("抱歉不支持该格式预览");
            }
        }

        @JavascriptInterface
        public void openSweep() {
            //开始扫码
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted because requestPremission can start an activity or show a dialog, and
                    // the bridge call is not on the UI thread.
                    requestPremission();
                }
            });
        }

        @JavascriptInterface
        public void closeWeb() {
            finish();
        }

        @JavascriptInterface
        public void getUserInfo(String callback) {
            //返回用户信息
            //返回账号的所有信息
            UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            final UserInfoToJs mUserInfoToJs = new UserInfoToJs();
            mUserInfoToJs.name = mUserInfo.getUserInfo().getName();
            mUserInfoToJs.photo = mUserInfo.getUserInfo().getPhoto();
            mUserInfoToJs.majorName = mUserInfo.getUserInfo().getMajorName();
            mUserInfoToJs.accessToken = mLoginResp.getAccessToken();
            mUserInfoToJs.schoolId = mLoginResp.getSchoolInfo().get(0).getSchoolId();
            mUserInfoToJs.accountId = mLoginResp.getAccountId();
            if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                mUserInfoToJs.appType = "teacher";//客户端标识，老师
            } else if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
                mUserInfoToJs.appType = "student";//客户端标识，学生
            } else {
                mUserInfoToJs.appType = "";
            }
            // JSON is built on the bridge thread. The posted call passes it inside single quotes
            // to whatever function name the page supplied.
            final String objectToJson = JsonUtil.objectToJson(mUserInfoToJs).toString();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    //必须跟js的方法名一致
                    webView.loadUrl("javascript:" + callback + "('" + objectToJson + "')");
                }
            });
        }

        @JavascriptInterface
        public void goLogin() {
            //返回登录界面
            AppManager.getAppManager().finishAllActivity();
            //判断当前登录的进入不同的登录界面
            if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                skipToActivity(ESLoginActivity.class);  //老师登录活动
            } else {
                skipToActivity(ESLoginStudentActivity.class); //学生登录活动
            }
        }

        @JavascriptInterface
        public void goToWeChatPayCallBack(String orderMsg, String callbackName) {
            //调用微信支付
            callBackName = callbackName;
            // Stores the page's callback name, then passes the order text to the doWeipay hook.
            doWeipay(orderMsg);

        }

        @JavascriptInterface
        public void goApp(String type) {
            //关闭页面或返回登录
            if (type.equals("home")) {
                finish();
            }
            if (type.equals("login")) {
                goLogin();
            }

        }

        @JavascriptInterface
        public void goToCaptrue(String callbackName) {
            //跳转到扫码界面
            captureCallbackNme = callbackName;
            // Opens the scanner directly with no ZXING_FLAG extra and without the camera checks
            // that requestPremission performs.
            skipToActivity(NewCaptureActivity.class);
        }

        @JavascriptInterface
        public void goDetailWebView(String str) {
            //跳转到网页详情
            goShopDetailWebView(str);

        }

        @JavascriptInterface
        public void openQQ(String str) {
            // 跳转 qq 客户端
            if (MyBaseWebViewActivity.isQQClientAvailable(getContext())) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    final String qq = jsonObject.getString("qq");
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=3";

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    MyBaseWebViewActivity.this.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast("未发现qq应用，请先下载qq");
            }


        }

        @JavascriptInterface
        public void loadJSCallBack(String name, String callback) {
            // Stores the callback name so the loadAssestFile hook can report back to the page.
            loadAssestCallBack = callback;
            loadAssestFile(name); //加载指定文件

        }

        @JavascriptInterface
        public void takePhoto(String callback) {
            // Opens the image picker with a single count argument of 8 instead of the max/current
            // pair openTheAlbum passes.
            callBackName = callback;
            //打开选择图片控件
            webView.post(new Runnable() {
                @Override
                public void run() {
                    ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(MyBaseWebViewActivity.this.getContext());
                    popupWindow.show(getWindow().getDecorView());
                    popupWindow.setNum(8);
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed FilePicker result is handled; the extra result list is read without a
        // null check on data. An empty selection does nothing. A missing cached login returns
        // before any dialog appears.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE) {
            ArrayList<EssFile> selecteDList = data.getParcelableArrayListExtra("extra_result_selection");
            LogUtils.i("所选文件个数：" + selecteDList.size());
            if (selecteDList.size() > 0) {
                LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
                if (mLoginResp == null) {
                    return;
                }
                upType = "文件";
                upDialog = LoadingDialogUtils.createLoadingDialog(MyBaseWebViewActivity.this, "正在上传中", false);
                upDialog.show();
                for (EssFile path : selecteDList) {
                    // File paths are queued as picked, with no compression, unlike images.
                    allSelectedList.add(path.getFile().getPath());
                }
                RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cms/qiniu");
                Call<ImageUploadToken> call = mRestService.getQiNiuImageUploadPermission(mLoginResp.getAccessToken());
                call.enqueue(new Callback<ImageUploadToken>() {
                    @Override
                    public void onResponse(Response<ImageUploadToken> response, Retrofit retrofit) {
                        if (response.isSuccess()) {
                            qiNiuInfo = response.body();
                            // An empty token gives a toast and closeUpload, which clears the
                            // queued paths.
                            if (TextUtils.isEmpty(qiNiuInfo.getUptoken())) {
                                ToastManager.getInstance(MyBaseWebViewActivity.this.getBaseContext()).show("文件上传失败");
                                closeUpload();
                            } else {
                                uploadSelectedImageAndFileList(qiNiuInfo.getUptoken());
                            }
                        } else {
                            ErrorParseHelper.parseErrorMsg(MyBaseWebViewActivity.this, response.errorBody());
                            closeUpload();
                        }
                    }

                    @Override
                    public void onFailure(Throwable arg0) {
                        ToastManager.getInstance(MyBaseWebViewActivity.this.getBaseContext()).show(getString(R.string.imageuploaderror));
                        closeUpload();
                    }
                });
            }

        }
        // super runs for every result, including ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
