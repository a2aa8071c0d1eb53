package com.velvatra.common.base;

/**
 * Base of the shop and information web pages. The pages are those of BaseWebViewActivity; the
 * subclasses reach its WebView and load state (mWebView, loadSuccess) to call the page's
 * JavaScript.
 */
public abstract class BaseShopWebViewActivity extends BaseWebViewActivity {
}
