/*
 * Opens a shop web page in the WebView from BaseShopWebViewActivity, with URL and title from the
 * "KEY_URL" and "KEY_TITLE" extras. It exposes JavascriptInterface as a bridge the page's scripts
 * can call. WebView runs bridge methods on a background thread, so getUserInfo and takePhoto post
 * their work to the WebView to run it on the UI thread. Several bridge calls store a
 * script-supplied callback name in the public fields below and then hand off to loadAssestFile,
 * goShopDetailWebView or doWeipay, whose bodies are empty here. getUserInfo answers its callback
 * directly.
 */
package com.velvatra.common.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebSettings;

import com.velvatra.common.base.AppManager;
import com.velvatra.common.base.BaseShopWebViewActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.model.UserInfoToJs;
import com.velvatra.common.js.IJavaScriptInterface;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.velvatra.commonlib.applib.zxing.activity.NewCaptureActivity;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopWebActivity extends BaseShopWebViewActivity {

    /**
     * Accepts only an identifier or a dotted path such as "app.onUser"; text like "f();g" fails,
     * so the name spliced into the javascript: URL in getUserInfo can only name a function to
     * call.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    private String mTitle;
    private String mUrl;
    /**
     * Callback names set by goToWeChatPayCallBack and takePhoto share this field, so the later
     * call overwrites the earlier one.
     */
    public String callBackName;
    public String captureCallbackNme;
    public String loadAssestCallBack;
    private JavascriptInterface myInterface = new JavascriptInterface();

    @Override
    public void initParams() {
        super.initParams();
        Intent mIntent = getIntent();
        mTitle = mIntent.getStringExtra("KEY_TITLE");
        mUrl = mIntent.getStringExtra("KEY_URL");
        setMiddleTxt(mTitle);
        showTopView(false);
    }

    @Override
    protected String initWebUrl() {
        return mUrl;
    }

    @Override
    protected void setWebViewTitle(String s) {

    }

    @Override
    protected boolean useDefaultWebSettings() {
        return true;
    }

    @Override
    protected void setWebSettings(WebSettings mSettings) {

    }

    @Override
    protected IJavaScriptInterface addJavascriptInterface() {
        return myInterface;
    }

    @Override
    protected String loadJavaScript() {
        return null;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private class JavascriptInterface implements IJavaScriptInterface {

        @android.webkit.JavascriptInterface
        public void getUserInfo(final String callbackName) {
            if (callbackName == null || !JS_FUNCTION_NAME.matcher(callbackName).matches()) {
                return;
            }
            UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            UserInfoToJs mUserInfoToJs = new UserInfoToJs();
            mUserInfoToJs.name = mUserInfo.getUserInfo().getName();
            mUserInfoToJs.photo = mUserInfo.getUserInfo().getPhoto();
            mUserInfoToJs.majorName = mUserInfo.getUserInfo().getMajorName();
            mUserInfoToJs.accessToken = mLoginResp.getAccessToken();
            mUserInfoToJs.schoolId = mLoginResp.getSchoolInfo().get(0).getSchoolId();
            mUserInfoToJs.accountId = mLoginResp.getAccountId();

            // In the escaping that follows, backslashes are doubled first so those added by the
            // later replacements are not doubled again; a name O'Neil becomes O\'Neil, and U+2028
            // and U+2029 are escaped because JavaScript treats them as line terminators.
            String jsonString = JsonUtil.objectToJson(mUserInfoToJs).toString();
            // escape for the single-quoted JavaScript string literal
            final String finalJsonString = jsonString.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
            // loadUrl has to run on the UI thread, so the call is posted to the WebView instead of
            // being made on the bridge thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + callbackName + "('" + finalJsonString + "')");
                }
            });
        }

        @android.webkit.JavascriptInterface
        public void goLogin() {
            // Asks AppManager to finish its activities, then opens the login screen:
            // ESLoginActivity for the teacher client, ESLoginStudentActivity otherwise.
            AppManager.getAppManager().finishAllActivity();
            if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                skipToActivity(ESLoginActivity.class);
            } else {
                skipToActivity(ESLoginStudentActivity.class);
            }
        }

        @android.webkit.JavascriptInterface
        public void goToWeChatPayCallBack(String jsonString, String callBack) {
            callBackName = callBack;
            doWeipay(jsonString);
        }

        @Override
        public void test(String jsonString) {
        }

        @android.webkit.JavascriptInterface
        public void goApp(String jsonString) {
            // Only "home", which closes this page, and "login", which runs goLogin, have an
            // effect; other values are ignored.
            if (jsonString.equals("home")) {
                finish();
            }
            if (jsonString.equals("login")) {
                goLogin();
            }
        }


        @android.webkit.JavascriptInterface
        public void goToCaptrue(String jsonString) {
            // The raw argument is kept as the scanner callback name before the scan screen opens.
            captureCallbackNme = jsonString;
            skipToActivity(NewCaptureActivity.class);
        }


        @android.webkit.JavascriptInterface
        public void goDetailWebView(String url) {
            goShopDetailWebView(url);
        }

        @android.webkit.JavascriptInterface
        public void openQQ(String jsonString) {
            if (isQQClientAvailable(getContext())) {
                try {
                    // Expects JSON with a "qq" field; malformed JSON or a missing field throws
                    // JSONException, which is only printed.
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + jsonObject.getString("qq") + "&version=3";//uin是发送过去的qq号码
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast("未发现qq应用，请先下载qq");
            }
        }

        @android.webkit.JavascriptInterface
        public void loadJSCallBack(String jsName, String callBack) {
            loadAssestCallBack = callBack;
            loadAssestFile(jsName);
        }

        @android.webkit.JavascriptInterface
        public void takePhoto(String jsonString) {
            callBackName = jsonString;
            // The popup is shown on the UI thread, anchored to the window's decor view.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(getContext());
                    popupWindow.show(getWindow().getDecorView());
                    popupWindow.setNum(8);
                }
            });
        }
    }

    public void loadAssestFile(String path) {
    }

    public void goShopDetailWebView(String jsonString) {
    }

    public void doWeipay(String jsonString) {
    }


    /**
     * 检测本地是否安装了QQ客戶端
     */
    public static boolean isQQClientAvailable(Context ctx) {
        // Scans the installed package list linearly and returns true on the first name equal to
        // the mobile QQ package; a null list counts as not installed.
        final PackageManager packageManager = ctx.getPackageManager();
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

}
