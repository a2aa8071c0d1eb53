/*
 * Opens a web page whose title and URL come from the KEY_TITLE and KEY_URL intent extras, using
 * the base class's default settings, no extra script and a bridge object whose one method does
 * nothing.
 */
package com.zenvotra.estudent.ui.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;

import com.velvatra.common.base.BaseShopWebViewActivity;
import com.velvatra.common.js.IJavaScriptInterface;

public class StudentInformationWebActivity extends BaseShopWebViewActivity {

    private String mTitle;
    private String mUrl;
    public String captureCallbackNme;
    public String loadAssestCallBack;
    public String callBackName;

    @Override
    public void onCenterViewCreated(View rootView) {
        super.onCenterViewCreated(rootView);
    }

    @Override
    public void initParams() {
        super.initParams();

        Intent mIntent = getIntent();
        mTitle = mIntent.getStringExtra("KEY_TITLE");
        // mUrl stays null until this runs; initWebUrl returns whatever it holds, including null
        // when the extra is absent.
        mUrl = mIntent.getStringExtra("KEY_URL");
        setMiddleTxt(mTitle);
        showTopView(false);

    }

    @Override
    protected String initWebUrl() {
        return mUrl;
    }

    /**
     * addJavascriptInterface returns this same instance on every call.
     */
    public JavascriptInterface myInterface = new JavascriptInterface();

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private class JavascriptInterface implements IJavaScriptInterface {
        @Override
        public void test(String s) {

        }

    }

    @Override
    protected void setWebViewTitle(String title) {

    }

    @Override
    protected boolean useDefaultWebSettings() {
        // Returning true keeps the base defaults, which is why setWebSettings leaves the settings
        // unchanged.
        return true;
    }

    @Override
    protected void setWebSettings(WebSettings mSettings) {
        // We use the default settings.
    }

    @Override
    protected IJavaScriptInterface addJavascriptInterface() {
        return myInterface;
    }

    @Override
    protected String loadJavaScript() {
        // No script text is supplied for loading.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
