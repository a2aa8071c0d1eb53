/*
 * Builds a title-less Dialog around a view the caller supplies. The Builder gathers the gravity,
 * the outside-touch setting and the view. create() then applies them to a new dialog and makes its
 * window full width, with height set by the content, on a transparent background. The constructor
 * is private, so dialogs come only from Builder.create().
 */
package com.velvatra.commonlib.applib.hintdialog.todialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 显示自定义 View 的对话框，宽度占满屏幕，位置由 gravity 决定。
 */
public class ToDialog extends Dialog {

    private ToDialog(Context context) {
        super(context);
        // This runs in the constructor, before create() sets any content. Android accepts a window
        // feature only before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {

        private final Context context;
        /**
         * By default the dialog is centred and an outside tap cancels it, unless a setter changes
         * this.
         */
        private int gravity = Gravity.CENTER;
        private boolean canceledOnTouchOutside = true;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public ToDialog create() {
            ToDialog dialog = new ToDialog(context);
            // With no view the dialog is still built, only without content.
            if (view != null) {
                dialog.setContentView(view);
            }
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                // The transparent background replaces the window's default one, so only the
                // supplied view's own look shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(gravity);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Width fills the screen and height follows the content. So a Gravity.BOTTOM
                // setting gives a full-width strip at the bottom edge.
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
            return dialog;
        }
    }
}
