/*
 * Hosts a web page in a WebView and gives its script a native bridge for picking pictures and
 * files, scanning QR codes, reading the cached user, dialing and navigating. The entry URL comes
 * from the fragment arguments and is loaded the first time the fragment becomes visible. A waiting
 * dialog covers each load and is hidden two seconds after progress reaches 100 or an error
 * arrives. Picked pictures arrive as an EventBus list event and picked files arrive through
 * onActivityResult. Both kinds fetch an upload token over REST, then send each path to Qiniu on
 * its own AsyncTask. The shared fields allSelectedList, pathList, urlList, mUploadedCount and
 * upType tie these steps together until the last completion hands a comma-joined URL string back
 * to the page.
 */
package com.velvatra.common.nativepage.message.frg;

import android.Manifest;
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
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.velvatra.common.app.activity.ESLoginActivity;
import com.velvatra.common.app.activity.ESLoginStudentActivity;
import com.velvatra.common.app.activity.FileShowActivity;
import com.velvatra.common.app.activity.WebImageDetailActivity;
import com.velvatra.common.base.AppManager;
import com.velvatra.common.base.BaseApplication;
import com.velvatra.common.bean.QiNiuBean;
import com.velvatra.common.bean.WebDataChanged;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.model.UserInfoToJs;
import com.velvatra.common.http.zone.ImageUploadToken;
import com.velvatra.common.nativepage.edufrg.frg.nolazyloading.BaseNoLazyLoadingNoContentCfFragment;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.CameraCheckUseable;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PictureUtil;
import com.velvatra.common.utils.SkipActivity;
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
import java.io.Serializable;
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

/**
 * The base class supplies the first-visible and visibility hooks and the waiting-dialog and
 * skipToActivity methods that are overridden here.
 */
public class MessageTabTwoFragemnt extends BaseNoLazyLoadingNoContentCfFragment {
    private static final String TAG = MessageTabTwoFragemnt.class.getName();
    /**
     * The inflated view is cached across onCreateView calls, so the WebView and the page it holds
     * survive view recreation. onDestroyView detaches it from its old parent so that it can be
     * re-added.
     */
    private View mFragmetnView = null;
    private WebView webView;
    /**
     * These three callback names are set by goToWeChatPayCallBack and takePhoto, by goToCaptrue,
     * and by loadJSCallBack.
     */
    public String callBackName;
    public String captureCallbackNme;
    public String loadAssestCallBack;
    public String mTitle;
    /**
     * This is the entry URL kept apart from url. getUserInfo uses it as the origin the current
     * page must match before user data is returned.
     */
    private String mUrl;
    /**
     * This is the cached login, read in initViews. UploadAsyncTask re-reads it from the cache if
     * it is null when an upload starts.
     */
    public LoginResp mLoginResp;
    private WebType webType;

    public AlertDialog dialog;                  //动态权限警告对话框
    /**
     * The handler is created only in onFragmentFirstVisible, and the WebView callbacks post the
     * hide-dialog runnable through it.
     */
    private Handler handler;

    private FragmentToActvityListener toActvityListener;


    protected String[] PERMISSIONS;
    private PermissionsChecker mPermissionsChecker;

    /**
     * This request code is passed to both FilePicker launches and is the only one onActivityResult
     * acts on.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    private static final int REQUEST_CODE_CAMERA = 24;
    /**
     * This holds the local paths of the current upload batch. Its size is the target that
     * mUploadedCount must reach, and it is cleared when the batch ends or cannot start.
     */
    private List<String> allSelectedList = new ArrayList<>();
    private UploadManager uploadManager;
    /**
     * Each finished upload increments this counter, successful or not, and it is reset to 0 once
     * the batch is reported to the page.
     */
    private int mUploadedCount;
    /**
     * Paths are appended here before uploading, then each task's slot is overwritten with its
     * parsed response or null.
     */
    private List<Object> pathList = new ArrayList<>();
    /**
     * Public URLs are appended here in the order uploads complete, not the order they were picked,
     * and only for successful uploads.
     */
    private List<String> urlList = new ArrayList<>();
    private ImageUploadToken qiNiuInfo;
    /**
     * By default up to 6 pictures may be on the page, and upNUm is how many it already shows. Both
     * are overwritten by the openAlbum bridge calls.
     */
    private int appMaxNum = 6;
    private int upNUm = 0;
    private Dialog upDialog;
    /**
     * This is set to "图片" for pictures or "文件" for files. addUploadedImageOrFileToArrayList uses
     * it to choose which page function receives the URLs.
     */
    private String upType = "";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mFragmetnView == null) {
            mFragmetnView = inflater.inflate(R.layout.layout_studentmsg_tabone_frg, container, false);
        }

        // This runs on every onCreateView, even when the cached view is reused, so the interfaces
        // and clients are set again on the same WebView.
        initViews(mFragmetnView);
        loadData();
        return mFragmetnView;
    }

    /**
     * This is the entry URL whose host decides which links stay inside the WebView. The QR handler
     * also derives the detail-page address from it.
     */
    public String url = "";
    private void initViews(View view){
        // This must run first because it fills url and mUrl and casts the host activity to
        // FragmentToActvityListener. An activity that does not implement that interface makes the
        // cast throw ClassCastException.
        getActivityData();
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        webView = view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // Passing true also deletes disk-cached files, so each view creation starts the page
        // without cached resources.
        webView.clearCache(true);
        //设置WebView属性，能够执行Javascript脚本
        settings.setJavaScriptEnabled(true);

        //js交互
        webView.addJavascriptInterface(new AndroidInterfaceForJS(), "JavascriptInterface");
        webView.addJavascriptInterface(new AndroidInterfaceForJS(), "android");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning false leaves alert handling to the WebView's default behaviour.
                return false;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtils.i("执行了该方法："+newProgress);
                // Progress can report 100 more than once per load, and each report schedules
                // another hide. Hiding is harmless once the dialog is gone because hideWaiting
                // checks for null. This needs handler to be already created.
                if(newProgress==100){
                    handler.postDelayed(runnable,2000);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never follows a link by itself. Links
                // with the "jsaction" prefix are commands, links to another host go to an outside
                // app, and same-host links are reloaded here behind the waiting dialog.
                if (url.startsWith("jsaction")) {
                    if (url.contains("settingTitle")) {
                        String[] splits = url.split("/");
                        String title = splits[splits.length - 1];
                        try {
                            mTitle = URLDecoder.decode(title, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (url.contains("openImg")) {
                        //点击图片
                        openTheAlbum(WebType.COMMON_REPAIR);

                    }
                } else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(MessageTabTwoFragemnt.this.url).getHost())) {
                    try {
                        // When no installed app accepts the intent, startActivity throws, and the
                        // link is only logged.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        LogUtils.i("无法打开的url地址："+url);
                    }
                } else {
                    showWaiting(null);
                    webView.loadUrl(url);
                    LogUtils.i("加载的url地址："+url);

                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // After a load error the waiting dialog is hidden on the same two-second delay, so
                // it does not stay up when the page never completes.
                handler.postDelayed(runnable,2000);

            }
        });
        //WebView内核版本获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
            if (webViewPackageInfo != null) {
               LogUtils.i("WebView version: " + webViewPackageInfo.versionName);
            }
        }
        EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_MAIN_XXLB.name(),UMengDataDistribution.ES_MAIN_XXLB.value());
    }

    /**
     * One runnable instance is shared by the progress and error callbacks, and it only hides the
     * waiting dialog.
     */
    private Runnable runnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void run() {
            hideWaiting();
            LogUtils.i("执行了完毕，隐藏loading");
        }
    };
   /**
    * showWaiting returns at once while this flag is false.
    */
   public boolean isActivityShow=true;
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The handler is created before loading starts so that the load's progress and error
        // callbacks can post the hide runnable.
        handler = new Handler();
        showWaiting(null);
        webView.loadUrl(url);
        LogUtils.i("加载的url地址："+url);

    }



    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }


    /**
     * Each argument is read only when present. Without KEY_URL, url stays "" and the first load
     * gets an empty address. "不显示" for SHOW_TITLE or "no" for PUSH_WEB_BAR_INFO each call
     * showTopView(false).
     */
    private void getActivityData() {
        toActvityListener=  (FragmentToActvityListener)getActivity();
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            if (mBundle.getString("KEY_TITLE") != null) {
                mTitle = mBundle.getString("KEY_TITLE");
            }

            if (mBundle.getString("KEY_URL") != null) {
                mUrl = mBundle.getString("KEY_URL");
                url = mBundle.getString("KEY_URL");
            }

            if (mBundle.getString("SHOW_TITLE") != null && mBundle.getString("SHOW_TITLE").equals("不显示")) {
                showTopView(false);
            }
            if (mBundle.getString("PUSH_WEB_BAR_INFO") != null && mBundle.getString("PUSH_WEB_BAR_INFO").equals("no")) {
                showTopView(false);
            }
        }
    }
    private void showTopView(boolean isShow) {


    }

    private void loadData() {

    }

    /**
     * This records which caller asked, then refuses when the page already holds the maximum. For
     * example, with appMaxNum 6 and upNUm 6 it shows a toast, but with upNUm 4 the picker opens
     * told 6 and 4. The picker is posted to the WebView because bridge calls arrive off the UI
     * thread.
     */
    private void openTheAlbum(WebType type) {
        this.webType =type;

        if (upNUm >= appMaxNum) {
            ToastManager.getInstance(getContext()).show("最多只能上传" + appMaxNum + "张图片");
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(getContext());
                popupWindow.show(getActivity().getWindow().getDecorView());
                popupWindow.setNum(appMaxNum, upNUm);
            }
        });
    }



    /**
     * 开始扫码
     */
    public  void requestPremission(){
        // The camera is checked directly even though the list comes from getPERMISSIONS. Without
        // the grant, it shows the settings dialog when a rationale is due and requests the
        // permission otherwise. With the grant and a usable camera, it opens the scanner.
        // Otherwise it also shows the settings dialog.
        PERMISSIONS=getPERMISSIONS();
        if(PERMISSIONS==null||PERMISSIONS.length<=0){
            return;
        }
        // mPermissionsChecker is only constructed here. The decisions below use ContextCompat and
        // ActivityCompat.
        mPermissionsChecker = new PermissionsChecker(getContext());

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //没有授权
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                showMissingPermissionDialog(getActivity());
            } else {
                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, REQUEST_CODE_CAMERA);
            }
        } else {
            //已授权，跳转Activity
            if(CameraCheckUseable.cameraIsCanUse()){
                Intent intent = new Intent(getContext(), NewCaptureActivity.class);
                // This flag must match the string tested in onEventMainThread(WebDataChanged), or
                // the scan result is ignored.
                intent.putExtra("ZXING_FLAG","web二维码扫码");
                startActivity(intent);
            }else{
                showMissingPermissionDialog(getActivity());
            }
        }
    }

    /**
     * 获取权限
     * @return
     */
    protected String[] getPERMISSIONS() {
        return new String[]{Manifest.permission.CAMERA};
    }

    /**
     * 显示提示信息
     */
    public  void showMissingPermissionDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialog);
        // The dialog is kept in a field so that the button listeners can dismiss it. Both buttons
        // only dismiss it.
        dialog = builder.create();
        dialog.show();
        // The custom layout is set after show(), so the view lookups below search that layout.
        dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);
        TextView dia_content = dialog.getWindow().findViewById(R.id.dia_content);
        TextView remarkNotifyPositive = dialog.getWindow().findViewById(R.id.positive);
        TextView remarkNotifyNegative = dialog.getWindow().findViewById(R.id.nagetive);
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


    /**
     * 接收二维码数据
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(WebDataChanged<String> event) {
        // Only events with the web scan flag and a message containing "type:web," are used. For
        // example, "type:web,42" loads the entry URL with "index.html#/" turned into
        // "index.html#/checkDetail", plus "&id=42".
        if (event != null) {
            LogUtils.i("二维码获取的数据："+event.flag+","+event.msg);
            if (event.flag.equals("web二维码扫码")) {
                if (event.msg.indexOf("type:web,")!=-1){
                    // With limit -1, trailing empty fields are kept, and the matched comma
                    // guarantees at least two entries. So "type:web," yields an empty second
                    // entry, which becomes "&id=null".
                    String[] dataInfo =event.msg.split(",", -1);
                    String reqUrl=url.replace("index.html#/","index.html#/checkDetail");
                    String loadUrl;
                    if(dataInfo[1]!=null&&!dataInfo[1].equals("")) {
                          loadUrl=reqUrl+"&id="+dataInfo[1];
                    }else{
                          loadUrl=reqUrl+"&id="+"null";
                    }
                    webView.loadUrl(loadUrl);
                    LogUtils.i("执行了二维码扫码跳转方法："+loadUrl);
                }

            }
        }
    }

    /**
     * This opens the picture picker without calling setNum, so neither appMaxNum nor upNUm is
     * passed to it.
     */
    public void testImagUp() {
        ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(getContext());
        popupWindow.show(getActivity().getWindow().getDecorView());
    }

    /**
     * 接收所选图片，压缩后上传
     *
     * @param picturePaths 图片路径
     */
    @Subscribe
    public <T> void onEventMainThread(List<String> picturePaths) {
        if (picturePaths != null && !picturePaths.isEmpty()) {
            // This is set before any upload starts so that the final completion calls the page's
            // picture callback.
            upType="图片";
            upDialog = LoadingDialogUtils.createLoadingDialog(getContext(), "正在上传图片", false);
            upDialog.show();

            List<File> files = new ArrayList<>();
            List<String> ysPaths = new ArrayList<>();
            for (int i = 0; i < picturePaths.size(); i++) {
                try {
                    File f = new File(picturePaths.get(i));
                    Bitmap bm = PictureUtil.getSmallBitmap(picturePaths.get(i));
                    //压缩后保存地址
                    FileOutputStream fos = new FileOutputStream(
                            new File(PictureUtil.getAlbumDir(), "small_"
                                    + f.getName()));
                    bm.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                    fos.close();
                    LogUtils.i("压缩的路径："+PictureUtil.getAlbumDir() + "/small_"
                            + f.getName());
                    files.add(new File(
                            PictureUtil.getAlbumDir() + "/small_"
                                    + f.getName()));
                    ysPaths.add(PictureUtil.getAlbumDir() + "/small_"
                            + f.getName());
                } catch (Exception e) {
                    LogUtils.i("web压缩error" + e.getLocalizedMessage());
                }
            }
            // This appends rather than replaces, so paths still queued from an unfinished batch
            // stay in the same batch.
            allSelectedList.addAll(ysPaths);
            // This local variable shadows the field, and its access token authorizes the token
            // request.
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            final RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cms/qiniu");
            Call<ImageUploadToken> call = mRestService.getQiNiuImageUploadPermission(mLoginResp.getAccessToken());
            call.enqueue(new Callback<ImageUploadToken>() {
                @Override
                public void onResponse(final Response<ImageUploadToken> response, final Retrofit retrofit) {
                    if (response.isSuccess()) {
                        qiNiuInfo= response.body();

                        // A successful response with an empty token is treated like a failure: a
                        // toast is shown, the dialog closes and the queue is cleared.
                        if (TextUtils.isEmpty(qiNiuInfo.getUptoken())) {
                            ToastManager.getInstance(getContext()).show(getString(R.string.imageuploaderror));
                            closeUpload();
                        } else {
                            uploadSelectedImageAndFileList(qiNiuInfo.getUptoken());
                        }


                    } else {
                        // ErrorParseHelper turns the error body into user feedback, and then the
                        // queued batch is discarded.
                        ErrorParseHelper.parseErrorMsg(getActivity(), response.errorBody());
                        closeUpload();
                    }

                }

                @Override
                public void onFailure(final Throwable throwable) {
                    ToastManager.getInstance(getContext()).show(getString(R.string.imageuploaderror));
                    closeUpload();
                }
            });


        }
    }



    /**
     * This lazily creates the uploadManager field and starts the per-path tasks. It returns a new
     * empty list, because results are delivered through addUploadedImageOrFileToArrayList.
     */
    private List<Object> uploadSelectedImageAndFileList(String uploadToken) {    //上传图片
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }

        final List<Object> imageInfoList = new ArrayList<>(allSelectedList.size());
        asyncUploadAllImagesOrFile(uploadToken);

        return imageInfoList;
    }

    private boolean asyncUploadAllImagesOrFile( String uploadToken) {
        if (!allSelectedList.isEmpty()) {
            // The queued paths are copied into pathList so that each task's index has a slot to
            // overwrite when it completes.
            this.pathList.addAll(allSelectedList);
        }
        int i = 0;
        // 上传所有资源文件
        for (String imagePath : allSelectedList) {
            // Empty paths get no task and do not advance the index.
            if (TextUtils.isEmpty(imagePath)) {
                continue;
            }
            UploadAsyncTask uploadTask = new UploadAsyncTask();
            // Each task receives its path, the token and its index as an Object array, which
            // doInBackground reads back by position.
            uploadTask.execute(new Object[]{imagePath, uploadToken, i++});
        }
        return true;
    }

    /**
     * This task builds a storage key and starts one Qiniu put for its file. The completion handler
     * reports the outcome by index.
     */
    private class UploadAsyncTask extends AsyncTask<Object, Void, JSONObject> {
        private JSONObject mResponseObject;

        @Override
        protected JSONObject doInBackground(final Object... params) {

            File imageFile = new File(params[0].toString());

            if (mLoginResp == null) {
                mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            }
            // The key joins the account id, the current millisecond time and the file name. For
            // example, account 7 at time 123456 with "small_a.jpg" gives "7_123456_small_a.jpg".
            // The time part keeps repeat uploads of one file from sharing a key.
            String key = mLoginResp.getAccountId() + "_" + Calendar.getInstance().getTimeInMillis() + "_" + imageFile.getName();
            UploadManager uploadManager = new UploadManager();
            uploadManager.put(imageFile, key, params[1].toString(), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // On success, the response is parsed twice: into ResponseObject for the
                    // pathList slot, and into QiNiuBean for the stored key. The public URL is the
                    // token's base URL plus "/" plus that key.
                    if (info.isOK()) {
                        String imageStr = JsonUtil.objectToJson(response);
                        final ResponseObject imageObj = JsonUtil.jsonToBean(imageStr, ResponseObject.class);
                        QiNiuBean urlImagBean=new Gson().fromJson(response.toString(),QiNiuBean.class);

                        urlList.add(qiNiuInfo.getBaseUrl() + "/" + urlImagBean.getKey());
                        addUploadedImageOrFileToArrayList((Integer) params[2], imageObj.getNameValuePairs());

                    } else {
                        // A failed upload still reports its index with null, so the completion
                        // count can reach the batch size without that file's URL.
                        mResponseObject = null;
                        addUploadedImageOrFileToArrayList((Integer) params[2], null);
                    }

                }
            }, null);
            return mResponseObject;
        }


    }

    /** Closes the upload dialog and empties the queue of picked paths when an upload can't start. */
    private void closeUpload() {
        if (upDialog != null && upDialog.isShowing()) {
            upDialog.dismiss();
        }
        allSelectedList.clear();
    }

    /**
     * This fills the slot and counts one finished upload. When the count reaches the batch size,
     * it joins urlList with commas and calls the page function chosen by upType. For example,
     * ["u1","u2"] becomes javascript:callbackImgs("u1,u2"). It then closes the dialog and resets
     * the batch state.
     */
    public void addUploadedImageOrFileToArrayList(int index, Object imageOrFileUrl) {
        if (this.pathList != null) {
            this.pathList.set(index, imageOrFileUrl);
            this.mUploadedCount++;

            // The comparison is greater-or-equal, so a batch that shrinks below the count still
            // ends here.
            if (this.mUploadedCount >= this.allSelectedList.size()) {
                if (upType.equals("图片")){
                    String URlImage="";
                    for (int i = 0; i < urlList.size(); i++) {
                        if(i==urlList.size()-1){
                            URlImage=URlImage+urlList.get(i);
                        }else{
                            URlImage=URlImage+urlList.get(i)+",";
                        }

                    }
                    LogUtils.i("传递的图片地址："+URlImage);
                    // The URLs are placed inside double quotes, so the page function receives one
                    // string that it must split on commas.
                    String jsCall = "javascript:callbackImgs(\"" + URlImage+ "\");";
                    webView.loadUrl(jsCall);

                }else if(upType.equals("文件")){
                    String URlFile="";
                    for (int i = 0; i < urlList.size(); i++) {
                        if(i==urlList.size()-1){
                            URlFile=URlFile+urlList.get(i);
                        }else{
                            URlFile=URlFile+urlList.get(i)+",";
                        }

                    }
                    LogUtils.i("传递的文件地址："+URlFile);
                    String jsCall = "javascript:callbackFilePath(\"" + URlFile+ "\");";
                    webView.loadUrl(jsCall);
                }

                if(upDialog!=null&&upDialog.isShowing()){
                    upDialog.dismiss();
                }
                // Clearing urlList, allSelectedList and the counter here lets the next batch start
                // from zero.
                urlList.clear();
                allSelectedList.clear();
                this.mUploadedCount = 0;

            }
        }
    }


    public void loadAssestFile(String fileName) {

    }

    public void goShopDetailWebView(String jsonString) {

    }

    public void doWeipay(String json) {


    }



    /**
     * 判断qq是否可用
     *
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context) {
        // This scans every installed package returned by the package manager for an exact
        // package-name match and stops at the first hit.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_CODE_CHOOSE is handled. Files are queued at their
        // original paths without compression, and a missing cached login ends the method before
        // any dialog appears.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CHOOSE) {

            ArrayList<EssFile> mSelected = data.getParcelableArrayListExtra("extra_result_selection");
            LogUtils.i("所选文件个数：" + mSelected.size());
            if (mSelected.size() > 0) {
                LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
                if (mLoginResp == null) {
                    return;
                }
                // Setting "文件" here makes the final completion call the page's file callback
                // instead of the picture one.
                upType="文件";
               upDialog = LoadingDialogUtils.createLoadingDialog(getContext(), "正在上传中", false);
                upDialog.show();

                for (EssFile file : mSelected) {
                    allSelectedList.add(file.getFile().getPath());
                }

                final RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cms/qiniu");
                Call<ImageUploadToken> call = mRestService.getQiNiuImageUploadPermission(mLoginResp.getAccessToken());
                call.enqueue(new Callback<ImageUploadToken>() {
                    @Override
                    public void onResponse(final Response<ImageUploadToken> response, final Retrofit retrofit) {
                        if (response.isSuccess()) {
                            qiNiuInfo= response.body();
                            if (TextUtils.isEmpty(qiNiuInfo.getUptoken())) {
                                ToastManager.getInstance(getActivity()).show("文件上传失败");
                                closeUpload();
                            } else {
                                uploadSelectedImageAndFileList(qiNiuInfo.getUptoken());
                            }
                        } else {
                            ErrorParseHelper.parseErrorMsg(getActivity(), response.errorBody());
                            closeUpload();
                        }

                    }

                    @Override
                    public void onFailure(final Throwable throwable) {
                        ToastManager.getInstance(getActivity()).show(getString(R.string.imageuploaderror));
                        closeUpload();
                    }
                });


            }
        }

        // The super call is made for every request code, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * This is a JSON mapping target for the upload response. Its nameValuePairs value is what ends
     * up in the task's pathList slot.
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
     * The page script calls these methods on a WebView background thread. Any method that touches
     * views or the WebView posts its work to the WebView first.
     */
    public class AndroidInterfaceForJS {
        @JavascriptInterface
        public void callAndroid(final String msg) {


        }

        @JavascriptInterface
        public void openQRScan() {
            // This does not start a scan. It only posts the fixed text back to the page's
            // callbackCode function.
            Log.d(TAG, "openAlbum: ");
            //调用js中的方法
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
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            AppUtil.startCall(getActivity(), intent);

        }

        @JavascriptInterface
        public void openAlbum() {
            Log.d(TAG, "openAlbum: ");
        }
        @JavascriptInterface
        public void openAlbum(int num) {
            // This version updates only the count already on the page, so the limit stays at its
            // last value, 6 by default.
            upNUm=num;
            openTheAlbum(WebType.CHECK_IN_ON_DUTY);
            Log.d(TAG, "openAlbum 返回当前图片张数: "+num);
        }

        @JavascriptInterface
        public void openAlbum(int maxNum, int num) {
            // This version sets both the limit and the current count before openTheAlbum compares
            // them.
            appMaxNum=maxNum;
            upNUm=num;
            openTheAlbum(WebType.CHECK_IN_ON_DUTY);
            Log.d(TAG, "openAlbum 返回当前图片张数: "+num+"  定义可选择最大张数："+maxNum);
        }

        @JavascriptInterface
        public void showPhoto(String imgUrl) {
            Intent intent = new Intent(getActivity(), WebImageDetailActivity.class);
            intent.putExtra("KEY_IMG_URL", imgUrl);
            intent.putExtra("SHOW_TITLE", "不显示");
            startActivity(intent);


        }
        @JavascriptInterface
        public void openFileUpload(int fileMaxNum,double fileMaxSize,int showFileNum) {
            BaseApplication.getsInstance().setFileChooseSize(fileMaxSize);
            LogUtils.i("js获取的文件大小限制："+fileMaxSize+"，最大上传文件数："+fileMaxNum+",h5动态显示文件数："+showFileNum);
            // 已选文件数不计入，始终按最大上传数选择
            int selectedFileNum = 0;
            if(fileMaxNum-selectedFileNum==0){
                ToastManager.getInstance(getContext()).show("最多只能上传" + fileMaxNum + "个文件");
            }else{

                webView.post(new Runnable() {
                    @Override
                    public void run() {
                SelectFilePopupWindow popupWindow = new SelectFilePopupWindow(getContext());
                popupWindow.show(getActivity().getWindow().getDecorView());
                popupWindow.setMaxNum(fileMaxNum);
                popupWindow.getBtn_sleect_one().setText("自选上传文件");
                popupWindow.getBtn_sleect_one().setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        FilePicker.from(getActivity())
                                .chooseForBrowser()
                                .setMaxCount(fileMaxNum-selectedFileNum)
                                .requestCode(REQUEST_CODE_CHOOSE)
                                .start();
                        popupWindow.dismiss();
                    }
                });

                popupWindow.getBtn_sleect_two().setText("按类型选择上传文件");
                popupWindow.getBtn_sleect_two().setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // This mode limits selection to the listed extensions, while the first
                        // button browses without a type filter.
                        FilePicker.from(getActivity())
                                .chooseForMimeType()
                                .setMaxCount(fileMaxNum-selectedFileNum)
                                .setFileTypes("png", "doc","apk","mp3","gif","pdf","txt","mp4","zip")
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
        public void showFile(String fileUrl) {
            if(fileUrl.endsWith(".jpg")||fileUrl.endsWith(".JPG")||fileUrl.endsWith(".png")||fileUrl.endsWith(".PNG")){
                Intent intent = new Intent(getActivity(), WebImageDetailActivity.class);
                intent.putExtra("KEY_IMG_URL", fileUrl);
                intent.putExtra("SHOW_TITLE", "不显示");
                startActivity(intent);
            }

            if(fileUrl.endsWith(".doc")||fileUrl.endsWith(".xls")||fileUrl.endsWith(".xlsx")||fileUrl.endsWith(".XLS")
                    ||fileUrl.endsWith(".DOC")||fileUrl.endsWith(".docx")||fileUrl.endsWith(".DOCX")
                    ||fileUrl.endsWith(".PDF")||fileUrl.endsWith(".pdf")||fileUrl.endsWith(".PPTX")||fileUrl.endsWith(".pptx")
                    ||fileUrl.endsWith(".PPT")||fileUrl.endsWith(".ppt")||fileUrl.endsWith(".TXT")||fileUrl.endsWith(".txt")
            ){

                Bundle bundleData = new Bundle();
                bundleData.putString("url", fileUrl);
                Intent intent = new Intent(getActivity(), FileShowActivity.class);
                intent.putExtras(bundleData);
                startActivity(intent); //跳转到资源内容页
            } else if(!(fileUrl.endsWith(".jpg")||fileUrl.endsWith(".JPG")||fileUrl.endsWith(".png")||fileUrl.endsWith(".PNG"))){
               ToastManager.getInstance(getActivity()).show("抱歉不支持该格式预览");
            }


        }

        @JavascriptInterface
        public void openSweep() {
            // The permission flow shows dialogs and may start an activity, so it is posted to the
            // UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    requestPremission();
                }
            });
        }

        @JavascriptInterface
        public void closeWeb() {
            // This finishes the host activity, not only this fragment.
            getActivity().finish();
        }

        @JavascriptInterface
        public void getUserInfo(final String callbackName) {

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
            String jsonString = JsonUtil.objectToJson(mUserInfoToJs).toString();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // If the page has moved to a different scheme, host or port than the entry
                    // URL, nothing is sent and the callback is never called.
                    if (!isSameOrigin(webView.getUrl(), mUrl)) {
                        LogUtils.i("当前页面与入口地址不同源，不返回用户信息");
                        return;
                    }
                    // 以转义后的字符串字面量传入，避免引号破坏脚本
                    webView.loadUrl("javascript:" + callbackName + "(" + JSONObject.quote(jsonString) + ")");
                }
            });

        }


        @JavascriptInterface
        public void subtractMessageRedNum(String callbackName) {
            // The callback name is ignored, and the host activity is only told "tab1".
            toActvityListener.onActivityOp("tab1");
        }

        /**
         * 重新登陆
         */
        @JavascriptInterface
        public void goLogin() {
            // Every open activity is finished first, then a login screen chosen by client type is
            // started. Any type other than teacher gets the student login.
            AppManager.getAppManager().finishAllActivity();
            if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                skipToActivity(ESLoginActivity.class);

            } else {
                skipToActivity(ESLoginStudentActivity.class);
            }
        }


        /**
         * 微信支付
         *
         * @param jsonString
         * @param callBack
         */

        @JavascriptInterface
        public void goToWeChatPayCallBack(String jsonString, String callBack) {
            // The callback name is stored before doWeipay runs so that later code can find it.
            callBackName = callBack;
            doWeipay(jsonString);
        }


        /**
         * 执行APP命令
         *
         * @param jsonString
         */
        @JavascriptInterface
        public void goApp(String jsonString) {
            // Only the exact strings "home" and "login" act. Any other value is ignored.
            if (jsonString.equals("home")) {
                getActivity().finish();
            }
            if (jsonString.equals("login")) {
                goLogin();
            }


        }

        /**
         * 调起二维码
         *
         * @param jsonString
         */
        @JavascriptInterface
        public void goToCaptrue(String jsonString) {
            // This opens the scanner directly, without the camera permission check or the
            // ZXING_FLAG extra used in requestPremission.
            captureCallbackNme = jsonString;
            skipToActivity(NewCaptureActivity.class);
        }


        /**
         * 跳转H5和native页面
         *
         * @param jsonString
         */


        @JavascriptInterface
        public void goDetailWebView(String jsonString) {
            goShopDetailWebView(jsonString);
        }

        /**
         * 打开QQ
         *
         * @param jsonString
         */
        @JavascriptInterface
        public void openQQ(String jsonString) {

            // The JSON must contain a "qq" string, which becomes the uin parameter of the chat
            // URI. A parse error is only printed, and a missing app shows a toast.
            if (isQQClientAvailable(getContext())) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + jsonObject.getString("qq") + "&version=3";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastManager.getInstance(getContext()).show("未发现qq应用，请先下载qq");
            }
        }

        /**
         * @param fileName asset文件的路径
         */
        @JavascriptInterface
        public void loadJSCallBack(String fileName, String callback) {
            // The callback name is stored before loadAssestFile runs.
            loadAssestCallBack = callback;
            loadAssestFile(fileName);
        }
        /**
         * 调用相机拍照
         */
        @JavascriptInterface
        public void takePhoto(String jsonString) {
            // The callback name is stored, then the picker is shown with a single limit of 8
            // instead of appMaxNum and upNUm.
            callBackName = jsonString;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(getContext());
                    popupWindow.show(getActivity().getWindow().getDecorView());
                    popupWindow.setNum(8);
                }
            });
        }
    }



    public Dialog getWaitingDialog() {
        return waitingDialog;
    }

    /**
     * The dialog is created lazily and set back to null by hideWaiting, so each show after a hide
     * builds a new one.
     */
    private Dialog waitingDialog;
    private boolean dialogCancleable = false;
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void showWaiting(String text) {
        if(!isActivityShow) {
            return;
        }

        if (null == waitingDialog) {
            waitingDialog = new Dialog(getActivity(),R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
            if(!dialogCancleable) {//不可取消
                waitingDialog.setCancelable(false);
            } else {//可以取消
                waitingDialog.setCancelable(true);
            }
        }

        TextView msg = (TextView)waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(TextUtils.isEmpty(text) ? "正在加载中..." : text);

       if(isValidContext(getActivity())) {
            waitingDialog.show();
            waitingDialog.setCanceledOnTouchOutside(false);
       }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void showWaiting(String msg, boolean cancleable){
        // The flag is set before delegating so that a newly created dialog picks it up. An
        // existing dialog keeps its old setting.
        dialogCancleable = cancleable;
        showWaiting(msg);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void hideWaiting() {

        if (null != waitingDialog && getActivity() != null && !getActivity().isDestroyed()) {
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }

    private boolean isSameOrigin(String pageUrl, String baseUrl) {
        if (pageUrl == null || baseUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(baseUrl);
        String pageScheme = page.getScheme();
        if (pageScheme == null || !pageScheme.equalsIgnoreCase(base.getScheme())) {
            return false;
        }
        String pageHost = page.getHost();
        String baseHost = base.getHost();
        boolean sameHost = pageHost == null ? baseHost == null : pageHost.equalsIgnoreCase(baseHost);
        return sameHost && page.getPort() == base.getPort();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isValidContext(Context c) {
        Activity a =(Activity)c;
        if(a!=null) {
            if (a.isDestroyed() || a.isFinishing()) {
                Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
                return false;
            } else {
                return true;
            }
        }else{
            return false;
        }
    }




    @Override
    public void skipToActivity(Class<?> cls) {
        SkipActivity.get(getActivity()).skipToActivity(cls);
        // Only this overload adds the slide-in and slide-out transition after starting the
        // activity.
        getActivity().overridePendingTransition(R.anim.ease_slide_in_from_right, R.anim.ease_slide_out_to_left);//use custom animation
    }

    @Override
    public void skipToActivity(Class<?> cls, String key, Serializable value) {
        SkipActivity.get(getActivity()).skipToActivity(cls, key, value);

    }

    @Override
    public void skipToActivity(Class<?> cls, String[] key, String[] value) {
        SkipActivity.get(getActivity()).skipToActivity(cls, key, value);
    }
    public void skipToActivity(Class<?> cls,Bundle bundle) {
        SkipActivity.get(getActivity()).skipToActivity(cls, bundle);
    }
    /**
     * openTheAlbum stores this type: COMMON_REPAIR for "openImg" links and CHECK_IN_ON_DUTY for
     * the openAlbum bridge calls.
     */
    private enum WebType {
         COMMON_REPAIR,
        CHECK_IN_ON_DUTY
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This stops EventBus delivery of scan results and picked pictures once the view is gone.
        EventBus.getDefault().unregister(this);
        // The cached view is removed from its old container because a view that still has a parent
        // cannot be added to the new one in the next onCreateView.
        if (mFragmetnView != null && mFragmetnView.getParent() != null) {
            ((ViewGroup) mFragmetnView.getParent()).removeView(mFragmetnView);
        }
    }



}
