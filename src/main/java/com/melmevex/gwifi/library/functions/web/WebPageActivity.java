/*
 * Loads the intent's url in a WebView with JavaScript on. The screen title comes from the title
 * extra or, failing that, the page's own title, and back steps through the page history before
 * closing. finish is overridden so that every way out, back key or close arrow, runs the portal
 * user check when the mode extra is MODE_RECHECK.
 */
package com.melmevex.gwifi.library.functions.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melmevex.gwifi.lib.R;
import com.melmevex.gwifi.library.base.activity.DialogHelper;
import com.melmevex.gwifi.library.base.manager.LoginStateManager;

/**
 * A portal page (recharge, completing the user's details, a third party's binding) in a WebView,
 * on gi_web_view_activity.
 */
public class WebPageActivity extends DialogHelper {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MODE = "mode";
    /**
     * Default when the mode extra is absent.
     */
    public static final int MODE_PLAIN = 0;
    /** The page changes what the portal knows of the user: check again once it is closed. */
    public static final int MODE_RECHECK = 1;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gi_web_view_activity);
        ((TextView) findViewById(R.id.web_view_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.web_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                TextView title = (TextView) findViewById(R.id.web_view_title);
                // With no title extra or an empty one, the page's title fills the view after a
                // load; once set, it is kept.
                if (title.getText().length() == 0 && view.getTitle() != null) {
                    title.setText(view.getTitle());
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages loaded in the view first; only at the first page does it
        // fall through to the default, which calls finish.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish, so the check starts as the screen closes, whichever path called
        // finish.
        if (getIntent().getIntExtra(EXTRA_MODE, MODE_PLAIN) == MODE_RECHECK) {
            LoginStateManager.getInstance().checkUserState();
        }
    }
}
