/*
 * Runs a store web page that can start a WeChat payment, upload pictures and hand results back to
 * the page's JavaScript. doWeipay parses the page's JSON into the jsonObject field and queues
 * OderInfoRunnable. That runnable calls reqOderInfo, which posts the order with the cached token
 * and passes the server's signed reply to payOder, which sends it to the WeChat client. Payment
 * results and picked picture paths arrive as EventBus events while the activity is registered,
 * from onCenterViewCreated to onDestroy. Both are reported to the page function named by
 * callBackName.
 */
package com.zenvotra.estudent.ui.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velvatra.common.app.activity.ShopWebActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.JsonData;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.OderBody;
import com.velvatra.common.http.model.PayOderInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.xutils.HttpSyncListener;
import com.velvatra.commonlib.applib.xutils.bussiness.upload.UploadManager;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseStream;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ShopWebStudentActivity extends ShopWebActivity {
    private IWXAPI api;
    /**
     * Holds the last non-empty path list received from the event bus; each event replaces it
     * rather than adding to it.
     */
    private List<String> allSelectedPicture = new ArrayList<>();
    private List<File> imgFile;
    /**
     * URLs parsed from the upload reply; onFinished later reads the last one, so this must be set
     * before success is reported.
     */
    private List<String> paths;
    /**
     * Order parameters from the page; doWeipay writes this field and reqOderInfo reads it later on
     * the queued task.
     */
    private JSONObject jsonObject;

    @Override
    public void onCenterViewCreated(View rootView) {
        super.onCenterViewCreated(rootView);
        showTopView(false);
        // isWXAppInstalledAndSupported and payOder both need this api, so it must be created
        // before any payment starts.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        EventBus.getDefault().register(this);
    }


    // 判断手机是否安装微信客户端
    private boolean isWXAppInstalledAndSupported() {
        // Both must hold: the WeChat client is installed and it supports the open API.
        boolean sIsWXAppInstalledAndSupported = api.isWXAppInstalled()
                && api.isWXAppSupportAPI();
        return sIsWXAppInstalledAndSupported;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back is always consumed (true), so super never sees it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (loadSuccess) {
                    // After a successful load with web history, the page's own pageBack() handles
                    // navigation instead of a native goBack; otherwise the screen closes.
                    if (mWebView.canGoBack()) {
                        // post queues loadUrl on the WebView's thread instead of running it inline
                        // in the key handler.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:pageBack()");
                            }
                        });
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void doWeipay(String orderId) {
        // Every exit after this must hide the dialog: the parse failure below, or the early
        // returns and callbacks in reqOderInfo.
        showWaiting("", false);
        try {
            // Despite its name, the argument is JSON text with orderId, count and mark keys, e.g.
            // {"orderId":"A1","count":2,"mark":""}.
            jsonObject = new JSONObject(orderId);
            RESTUtil.getRest().executeTask(new OderInfoRunnable());
        } catch (JSONException e) {
            e.printStackTrace();
            hideWaiting();
        }

    }

    @Override
    public void goShopDetailWebView(String data) {
        try {
            // This local shadows the field, so the stored payment parameters stay untouched. A
            // missing title or url key throws, the error is only printed and no screen opens.
            JSONObject jsonObject = new JSONObject(data);
            skipToActivity(ShopWebDetailActivity.class, new String[]{"KEY_TITLE", "KEY_URL"}, new String[]{jsonObject.getString("title"), jsonObject.getString("url")});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class OderInfoRunnable implements Runnable {
        @Override
        public void run() {
            reqOderInfo();
        }
    }

    /**
     * Copies the server's signed fields one to one into a PayReq. If WeChat is not usable, it
     * shows a toast and sends nothing.
     */
    public void payOder(PayOderInfo mInfo) {
        if (!isWXAppInstalledAndSupported()) {
            showToast("手机还没有安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = mInfo.appid;
        req.partnerId = mInfo.partnerid;
        req.prepayId = mInfo.prepayid;
        req.nonceStr = mInfo.noncestr;
        req.timeStamp = mInfo.timestamp;
        req.packageValue = mInfo.packageValue;
        req.sign = mInfo.sign;
        api.sendReq(req);

    }

    public void reqOderInfo() {
        // Without a cached login there is no token, so the request is dropped and the dialog
        // closed.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        if (showNetError()) {
            hideWaiting();
            return;
        }
        OderBody mBody = new OderBody();
        // All three keys are required and count must be an int. Any failure aborts with the dialog
        // closed.
        try {
            mBody.orderId = jsonObject.getString("orderId");
            mBody.count = jsonObject.getInt("count");
            mBody.mark = jsonObject.getString("mark");
        } catch (Exception e) {
            e.printStackTrace();
            hideWaiting();
            return;
        }
        String token = mLoginResp.getAccessToken();
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("shop");
        Call<PayOderInfo> mCall = mRestService.getOderInfoService(mBody, token);
        mCall.enqueue(new retrofit.Callback<PayOderInfo>() {
            @Override
            public void onResponse(Response<PayOderInfo> response, Retrofit retrofit) {
                // The dialog closes first for every response, success or error.
                hideWaiting();
                if (response.isSuccess()) {
                    PayOderInfo mInfo = response.body();
                    // A null body sends nothing to WeChat and shows no message.
                    if (mInfo != null) {
                        payOder(mInfo);
                        hideNoData();

                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure only closes the dialog; the user sees no message.
                hideWaiting();

            }
        });
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        // Only bundles whose KEY_PAY value is the string "KEY_PAY" count. The KEY_PAY_BACK int
        // goes to the page as a quoted string, e.g. -2 becomes javascript:cb('-2') when
        // callBackName is cb. All three cases act alike and any other code is dropped.
        if ("KEY_PAY".equals(event.getMsg().getString("KEY_PAY"))) {
            final int payCode = event.getMsg().getInt("KEY_PAY_BACK");
            switch (payCode) {
                case 0:
                    if (callBackName != null) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:" + callBackName + "('" + payCode + "')");

                            }
                        });
                    }
                    break;
                case -1:
                    if (callBackName != null) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:" + callBackName + "('" + payCode + "')");

                            }
                        });
                    }
                    break;
                case -2:
                    if (callBackName != null) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:" + callBackName + "('" + payCode + "')");
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public void loadAssestFile(String name) {
        // Runs only when the page registered a callback. The asset text is wrapped in
        // JsonData.code, serialized, then quoted so the page gets a single JavaScript string
        // argument that it must parse itself.
        if (loadAssestCallBack != null) {
            String js = FileUtil.readAssest(getContext(), name);
            JsonData mData = new JsonData();
            mData.code = js;
            final String jsonString = JsonUtil.objectToJson(mData);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + loadAssestCallBack + "(" + JSONObject.quote(jsonString) + ")");
                }
            });
        }
    }

    @Subscribe

    public <T> void onEventMainThread(List<String> paths) {
        imgFile = new ArrayList<>();
        if (paths != null && !paths.isEmpty()) {
            allSelectedPicture = paths;
            for (int i = 0; i < allSelectedPicture.size(); i++) {
                imgFile.add(new File(allSelectedPicture.get(i)));
            }
            if (imgFile == null || imgFile.isEmpty()) {
                return;
            }
            upload(imgFile);

        }
    }

    private void upload(List<File> uploadFile) {
        // Without a cached login the upload is skipped and nothing is shown.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        UploadManager mUploadManager = new UploadManager(getContext(), null);
        mUploadManager.addNewSyncMultiUpload(uploadFile, mLoginResp.getAccessToken(), new HttpSyncListener() {
            @Override
            public boolean onResponse(ResponseStream stream) {
                try {
                    // The reply must be a JSON array of strings; an empty or null array, or a read
                    // IOException, returns false.
                    String result = stream.readString();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    paths = gson.fromJson(result, type);
                    if (paths == null || paths.isEmpty()) {
                        return false;
                    }
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }

            @Override
            public void onFinished(Boolean isSuccess) {
                if (isSuccess) {
                    // Only the last URL goes to the page, quoted as a JS string: ["u1","u2"] sends
                    // "u2".
                    if (callBackName != null) {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:" + callBackName + "(" + JSONObject.quote(paths.get(paths.size() - 1)) + ")");
                            }
                        });
                    }

                } else {
                    // On failure the waiting dialog is hidden and an upload-failed toast is shown.
                    hideWaiting();
                    ToastManager.getInstance(getContext()).show("图片上传失败");

                }

            }

        });
    }


}
