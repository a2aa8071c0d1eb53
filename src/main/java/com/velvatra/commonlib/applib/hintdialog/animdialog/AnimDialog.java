/*
 * Static entry for animated popups. The Builder holds the keyboard option and passes it to a
 * BasePopupView, and that popup's own show displays it.
 */
package com.velvatra.commonlib.applib.hintdialog.animdialog;

import android.content.Context;

import com.velvatra.commonlib.applib.hintdialog.animdialog.core.BasePopupView;

/**
 * 动画弹窗入口：new AnimDialog.Builder(ctx).moveUpToKeyboard(false).asCustom(popup).show()。
 */
public class AnimDialog {

    /**
     * Never instantiated; only the nested Builder is used.
     */
    private AnimDialog() {
    }

    public static class Builder {

        /**
         * True unless turned off, the same default that BasePopupView uses.
         */
        private boolean moveUpToKeyboard = true;

        /**
         * 弹窗挂在自身 Context 所属的 Activity 上，这里的 context 只为与调用方写法一致。
         */
        public Builder(Context context) {
        }

        /**
         * 弹窗中有输入框时，键盘弹出是否把弹窗顶上去。
         */
        public Builder moveUpToKeyboard(boolean moveUpToKeyboard) {
            this.moveUpToKeyboard = moveUpToKeyboard;
            return this;
        }

        /**
         * 把配置交给自定义弹窗，返回该弹窗，调用其 show() 显示。
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            // Returns the very instance it was given, with only the flag set.
            popupView.setMoveUpToKeyboard(moveUpToKeyboard);
            return popupView;
        }
    }
}
