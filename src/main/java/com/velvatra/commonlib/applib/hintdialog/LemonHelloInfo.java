/*
 * Collects a dialog's title, body and buttons through chainable setters, then builds and shows a
 * LemonHelloView from them.
 */
package com.velvatra.commonlib.applib.hintdialog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示框的内容：标题、正文和按钮(按添加顺序从左到右)。show 时弹出一个 LemonHelloView。
 */
public class LemonHelloInfo {

    private String title;
    private CharSequence content;
    /**
     * getActions hands out this live list, not a copy.
     */
    private final List<LemonHelloAction> actions = new ArrayList<LemonHelloAction>();

    public LemonHelloInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public LemonHelloInfo setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    public LemonHelloInfo addAction(LemonHelloAction action) {
        actions.add(action);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CharSequence getContent() {
        return content;
    }

    public List<LemonHelloAction> getActions() {
        return actions;
    }

    /**
     * Each call builds and shows a new dialog, so calling it twice shows two dialogs.
     */
    public LemonHelloView show(Context context) {
        LemonHelloView view = new LemonHelloView(context, this);
        view.show();
        return view;
    }
}
