/*
 * Shows a web page from the KEY_URL extra and hides the title bar when PUSH_WEB_BAR_INFO is "no".
 * The title stays blank and invisible until the base class reports the page title. Then the
 * intent's KEY_TITLE is shown for two fixed titles, or otherwise the page's own title, falling
 * back to KEY_TITLE when the page has none. JavaScript and DOM storage are on and caching is off.
 */
package com.velvatra.common.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.velvatra.common.base.BaseWebViewActivity;
import com.velvatra.common.js.IJavaScriptInterface;
import com.velvatra.commonlib.applib.xutils.common.LogUtils;

/**
 * Description：网页详情界面
 *
 */
public class DetailWebActivity extends BaseWebViewActivity {

    public String mTitle;
    private String mUrl;

    @Override
    public void initParams() {
        super.initParams();
        Intent mIntent = getIntent();
        mTitle = mIntent.getStringExtra("KEY_TITLE");
        mUrl = mIntent.getStringExtra("KEY_URL");

        // The null check comes first so equals is never called on a missing extra; any value other
        // than "no" keeps the bar.
        if(null != mIntent.getStringExtra("PUSH_WEB_BAR_INFO") && mIntent.getStringExtra("PUSH_WEB_BAR_INFO").equals("no")){
            showTopView(false);
        }

        // The title starts empty and invisible so nothing shows until setWebViewTitle fills it.
        setMiddleTxt("");
        setMiddleTextVisibility(View.INVISIBLE);
    }

    @Override
    protected String initWebUrl() {
        LogUtils.i("加载的webUrl地址：" + mUrl);
        return mUrl;
    }

    @Override
    protected void setWebViewTitle(String title) {
        // For these two intent titles the page's title is ignored and the intent title is shown.
        if (mTitle.equals("通知公告") || mTitle.equals("新闻资讯")) {
            if (mTitle.equals("新闻资讯")) {
                setMiddleTxt("新闻资讯");
            } else {
                setMiddleTxt(mTitle);
            }
            setMiddleTextVisibility(View.VISIBLE);
        } else {
            // An empty page title, for example "", falls back to the intent's title.
            setMiddleTxt(TextUtils.isEmpty(title) ? mTitle : title);
            setMiddleTextVisibility(View.VISIBLE);
        }

    }

    @Override
    protected boolean useDefaultWebSettings() {
        return true;
    }

    @Override
    protected void setWebSettings(WebSettings mSettings) {
        mSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mSettings.setSaveFormData(true);
        mSettings.setUseWideViewPort(true);
        // 激活H5本地存储机制
        mSettings.setDomStorageEnabled(true);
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
