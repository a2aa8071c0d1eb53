/*
 * Holds a dialog button's fixed label and the delegate run when the button is tapped; both fields
 * are set once, in the constructor.
 */
package com.velvatra.commonlib.applib.hintdialog;

import com.velvatra.commonlib.applib.hintdialog.interfaces.LemonHelloActionDelegate;

/**
 * 提示框上的一个按钮：文字和点击时调用的 delegate。
 */
public class LemonHelloAction {

    private final String title;
    /**
     * May be null; LemonHelloView then only hides the dialog.
     */
    private final LemonHelloActionDelegate delegate;

    public LemonHelloAction(String title, LemonHelloActionDelegate delegate) {
        this.title = title;
        this.delegate = delegate;
    }

    public String getTitle() {
        return title;
    }

    public LemonHelloActionDelegate getDelegate() {
        return delegate;
    }
}
