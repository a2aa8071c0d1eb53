/*
 * A callback that a hint dialog button invokes, with the dialog view, its info and the tapped
 * action.
 */
package com.velvatra.commonlib.applib.hintdialog.interfaces;

import com.velvatra.commonlib.applib.hintdialog.LemonHelloAction;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloInfo;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloView;

/**
 * 提示框按钮的点击处理。对话框不会自动关闭，需要时调用 view.hide()。
 */
public interface LemonHelloActionDelegate {

    void onClick(LemonHelloView view, LemonHelloInfo info, LemonHelloAction action);
}
