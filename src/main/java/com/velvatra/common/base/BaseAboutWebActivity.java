package com.velvatra.common.base;

/**
 * Base of the "about" detail web pages, shown with the BaseWebViewActivity defaults.
 */
public abstract class BaseAboutWebActivity extends BaseWebViewActivity {
}
