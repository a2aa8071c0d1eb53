/*
 * Shows a web page whose title and address come from the KEY_TITLE and KEY_URL intent extras,
 * handed to the base web view activity. It uses the default settings, injects no script and adds
 * no JavaScript interface.
 */
package com.zenvotra.estudent.ui.home;

import android.content.Intent;
import android.webkit.WebSettings;

import com.velvatra.common.base.BaseShopWebViewActivity;
import com.velvatra.common.js.IJavaScriptInterface;

public class ShopWebDetailActivity extends BaseShopWebViewActivity {

    private String mTitle;
    private String mUrl;

    @Override
    protected String loadJavaScript() {
        return null;
    }

    @Override
    protected boolean useDefaultWebSettings() {
        return true;
    }

    /**
     * Page titles reported by the web view are ignored, so the header keeps the title from the
     * intent.
     */
    @Override
    protected void setWebViewTitle(String title) {

    }

    @Override
    protected void setWebSettings(WebSettings webSettings) {

    }

    @Override
    public void initParams() {
        super.initParams();
        Intent mIntent = getIntent();
        mTitle = mIntent.getStringExtra("KEY_TITLE");
        mUrl = mIntent.getStringExtra("KEY_URL");
        // The intent title fills the header's middle text once, after the base class has
        // initialised.
        setMiddleTxt(mTitle);
    }

    @Override
    protected IJavaScriptInterface addJavascriptInterface() {
        return null;
    }

    @Override
    protected String initWebUrl() {
        return mUrl;
    }
}
