/*
 * Shows an "about" web page whose title and URL arrive as the intent extras KEY_TITLE and KEY_URL.
 * The title stays fixed to the extra, with default web settings, no JavaScript bridge and no
 * injected script.
 */
package com.velvatra.common.app.activity;

import android.content.Intent;
import android.webkit.WebSettings;

import com.velvatra.common.base.BaseAboutWebActivity;
import com.velvatra.common.js.IJavaScriptInterface;

/**
 * Description：关于我们的详情界面
 *
 */
public class AboutDetailWebActivity extends BaseAboutWebActivity {
    private String mTitle;
    private String mUrl;

    @Override
    public void initParams() {
        super.initParams();
        Intent mIntent = getIntent();
        // Both extras are read once here; initWebUrl returns the stored URL later.
        mTitle = mIntent.getStringExtra("KEY_TITLE");
        mUrl = mIntent.getStringExtra("KEY_URL");
        setMiddleTxt(mTitle);
    }

    @Override
    protected String initWebUrl() {
        return mUrl;
    }

    @Override
    protected void setWebViewTitle(String title) {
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
        return null;
    }

    @Override
    protected String loadJavaScript() {
        return null;
    }

}
