package com.velvatra.common.base;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;

import com.velvatra.common.app.activity.FileShowActivity;
import com.velvatra.common.app.activity.WebImageDetailActivity;
import com.velvatra.common.js.IJavaScriptInterface;
import com.zenvotra.veducloud.R;

public abstract class BaseWebViewActivity extends BaseTitleActivity {

    protected WebView mWebView;
    private ScrollView web_scroll;
    private IJavaScriptInterface mScriptInterface;
    private String mUrl;
    /**
     * Set true in onPageFinished and false in onReceivedError; while it is false, both back paths
     * finish the activity instead of navigating back.
     */
    protected boolean loadSuccess = false;

    @Override
    public int centerLayoutId() {
        return R.layout.layout_webview;
    }

    @Override
    public void onCenterViewCreated(View centerView) {
        // Every later WebView call in this class dereferences mWebView, so this lookup has to run
        // before setListener and setData use it.
        mWebView = (WebView) centerView.findViewById(R.id.news_detail_webview);
        hideRight();
        getRootView(centerView);
    }

    /**
     * Hook that receives the same center view, so subclasses can look up extra views from the
     * layout; the base version does nothing.
     */
    public void getRootView(View centerView) {

    }

    @Override
    public void initParams() {
    }

    @Override
    public void setData() {

        // Only when showNetError() returns false is the URL taken from initWebUrl and opened;
        // otherwise no page is loaded and mUrl stays null.
        if (!showNetError()) {
            mUrl = initWebUrl();
            openWeb(mUrl);
        }

    }

    @Override
    public void setListener() {
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's own long-press handling
                // does not run.
                return true;
            }
        });
    }

    @Override
    public void leftClick(View v) {

        if (loadSuccess) {
            // A non-empty history goes back one page, unless the current page is the bundled index
            // page, from which back closes the screen; onKeyDown repeats the same rule.
            if (mWebView.canGoBack() && !mWebView.getUrl().equals("file:///android_asset/www/index.html")) {
                //返回上一页面
                mWebView.goBack();
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
    }

    /**
     * 监听键盘返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here by returning true, following the same rules as
        // leftClick; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadSuccess) {
                if (mWebView.canGoBack() && !mWebView.getUrl().equals("file:///android_asset/www/index.html")) {
                    //返回上一页面
                    mWebView.goBack();
                } else {
                    this.finish();
                }
            } else {
                this.finish();
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 正式构造
    ///////////////////////////////////////////////////////////////////////////

    private void openWeb(String url) {
        // The waiting indicator shown here is hidden by onPageFinished, by progress reaching 100
        // or by onReceivedError, whichever comes first.
        showWaiting(null);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Clears the failed content and then shows the bundled index page; when that page
                // finishes, onPageFinished sets loadSuccess back to true, and the index-page check
                // in the back handlers makes back close the screen from it.
                view.loadDataWithBaseURL(null, null, "text/html", "UTF-8", null);
                view.loadUrl("file:///android_asset/www/index.html");
                loadSuccess = false;
                hideWaiting();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Below Android O every link is loaded in this same WebView and the suffix routing
                // below is skipped; a document link then still reaches FileShowActivity through
                // onPageStarted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    view.loadUrl(url);
                    return true;
                }
                // Suffix checks are case-sensitive and match only the spellings listed: a.PDF and
                // a.pdf open FileShowActivity, while a.Pdf falls through and returns false, so the
                // WebView loads it itself.
                if (url.endsWith(".doc") || url.endsWith(".xls") || url.endsWith(".xlsx") || url.endsWith(".XLS") || url.endsWith(".DOC") || url.endsWith(".docx") || url.endsWith(".DOCX") || url.endsWith(".PDF") || url.endsWith(".pdf") || url.endsWith(".PPTX") || url.endsWith(".pptx") || url.endsWith(".PPT") || url.endsWith(".ppt") || url.endsWith(".TXT") || url.endsWith(".txt")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    Intent intent = new Intent(BaseWebViewActivity.this, FileShowActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                } else if (url.endsWith(".jpg") || url.endsWith(".JPG") || url.endsWith(".png") || url.endsWith(".PNG")) {
                    Intent addLinkIntent = new Intent(BaseWebViewActivity.this, WebImageDetailActivity.class);
                    addLinkIntent.putExtra("KEY_IMG_URL", url);
                    startActivity(addLinkIntent);
                    return true;
                } else {
                    return false;
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same routing as the string variant, but without the version check; returning
                // false lets the WebView load the URL.
                String url = request.getUrl().toString();
                if (url.endsWith(".doc") || url.endsWith(".xls") || url.endsWith(".xlsx") || url.endsWith(".XLS") || url.endsWith(".DOC") || url.endsWith(".docx") || url.endsWith(".DOCX") || url.endsWith(".PDF") || url.endsWith(".pdf") || url.endsWith(".PPTX") || url.endsWith(".pptx") || url.endsWith(".PPT") || url.endsWith(".ppt") || url.endsWith(".TXT") || url.endsWith(".txt")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    Intent intent = new Intent(BaseWebViewActivity.this, FileShowActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    return true;
                } else if (url.endsWith(".jpg") || url.endsWith(".JPG") || url.endsWith(".png") || url.endsWith(".PNG")) {
                    Intent addLinkIntent = new Intent(BaseWebViewActivity.this, WebImageDetailActivity.class);
                    addLinkIntent.putExtra("KEY_IMG_URL", url);
                    startActivity(addLinkIntent);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Loads started by loadUrl, including the first page and the pre-O path above, do
                // not pass through shouldOverrideUrlLoading, so document URLs are caught again
                // here; the WebView still goes on loading the URL.
                if (url.endsWith(".doc") || url.endsWith(".xls") || url.endsWith(".xlsx") || url.endsWith(".XLS") || url.endsWith(".DOC") || url.endsWith(".docx") || url.endsWith(".DOCX") || url.endsWith(".PDF") || url.endsWith(".pdf") || url.endsWith(".PPTX") || url.endsWith(".pptx") || url.endsWith(".PPT") || url.endsWith(".ppt") || url.endsWith(".TXT") || url.endsWith(".txt")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    Intent intent = new Intent(BaseWebViewActivity.this, FileShowActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setWebViewTitle(view.getTitle());
                // setDefaultWebSettings turns image loading off below KitKat, so it is switched on
                // once the page has finished.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                // A null or empty script is skipped; otherwise it runs in the loaded page through
                // a javascript: URL.
                String mScriptString = loadJavaScript();
                if (!TextUtils.isEmpty(mScriptString)) {
                    view.loadUrl("javascript:" + mScriptString);
                }
                loadSuccess = true;
                hideWaiting();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 percent the title and waiting state are settled even if onPageFinished
                // has not fired yet, and network images are unblocked.
                if (newProgress == 100) {
                    setWebViewTitle(view.getTitle());
                    hideWaiting();
                    view.getSettings().setBlockNetworkImage(false);

                }
            }
        });

        // The bridge is registered before loadUrl, so the first page can already see it.
        addJavascript(mWebView);
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        mWebView.loadUrl(url);
        /* 页面下载监听 */
        mWebView.setDownloadListener(new MyWebViewDownLoadListener(getContext()));
        // Settings are applied after loadUrl has been issued; useDefaultWebSettings chooses either
        // the defaults below or the subclass's setWebSettings, never both.
        WebSettings mSettings = mWebView.getSettings();
        if (useDefaultWebSettings()) {
            setDefaultWebSettings(mSettings);
        } else {
            setWebSettings(mSettings);
        }
    }

    /**
     * Turns on JavaScript and DOM storage, uses UTF-8 as the default text encoding, disables zoom,
     * fits wide pages to the screen width and bypasses the cache so every load goes to the
     * network.
     */
    private void setDefaultWebSettings(WebSettings mSettings) {
        // From KitKat on, images load with the page; below it they are held back until
        // onPageFinished turns them on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSettings.setLoadsImagesAutomatically(true);
        } else {
            mSettings.setLoadsImagesAutomatically(false);
        }
        //编码格式
        mSettings.setDefaultTextEncodingName("UTF-8");
        //自动加载图片
        mSettings.setBlockNetworkImage(false);
        //启用js
        mSettings.setJavaScriptEnabled(true);
        //启用localstorge
        mSettings.setDomStorageEnabled(true);
        //关闭内置缩放控件
        mSettings.setBuiltInZoomControls(false);
        //support zoom 设置不支持缩放
        mSettings.setSupportZoom(false);
        // setting the default zoom level
        mSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        //NARROW_COLUMNS:适应内容大小
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 缩小内容以适应屏幕宽度
        mSettings.setLoadWithOverviewMode(true);
        // 大视图模式
        mSettings.setUseWideViewPort(true);
        //设置缓存模式LOAD_NO_CACHE不使用缓存:
        mSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }


    private void addJavascript(WebView mWebView) {
        mScriptInterface = addJavascriptInterface();
        // When addJavascriptInterface returns null, no object is exposed to the page.
        if (mScriptInterface != null) {
            String scriptName = mScriptInterface.getClass().getName();
            // The last segment after '.' or '$' becomes the JavaScript name: for a.b.Outer$Js the
            // last '.' is at 3 and the '$' at 9, so the substring from 10 gives Js, the global
            // name pages call.
            int nameStart = Math.max(scriptName.lastIndexOf("."), scriptName.lastIndexOf("$")) + 1;
            scriptName = scriptName.substring(nameStart);
            mWebView.addJavascriptInterface(mScriptInterface, scriptName);
        }
    }

    /**
     * Called from both onPageFinished and onProgressChanged, so it can receive the same title
     * twice per load.
     */
    protected abstract void setWebViewTitle(String title);

    /**
     * Returning true applies setDefaultWebSettings; false hands the settings to setWebSettings
     * instead.
     */
    protected abstract boolean useDefaultWebSettings();

    protected abstract void setWebSettings(WebSettings mSettings);

    protected abstract IJavaScriptInterface addJavascriptInterface();

    protected abstract String initWebUrl();

    /**
     * 注入JS
     */
    protected abstract String loadJavaScript();
}
