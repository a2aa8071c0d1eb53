/*
 * Declares a single test callback that a WebView page can call from JavaScript.
 */
package com.velvatra.common.js;

import android.webkit.JavascriptInterface;

public interface IJavaScriptInterface {
    @JavascriptInterface
    void test(String msg);
}
