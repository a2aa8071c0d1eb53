/*
 * Builds a centred dialog in code from a LemonHelloInfo: an optional bold title, optional body
 * text, a thin line, then a row of equal-width buttons. Back and outside taps don't cancel it. It
 * closes only through hide, which a button calls when it has no delegate; otherwise the delegate
 * must close it.
 */
package com.velvatra.commonlib.applib.hintdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 居中的圆角提示框：标题、正文，底部一排按钮。点击按钮调用该按钮的 delegate。
 */
public class LemonHelloView {

    private final Dialog dialog;

    LemonHelloView(Context context, final LemonHelloInfo info) {
        // Sizes below are dp values times density, e.g. at density 3 the 12 dp corner is 36 px and
        // pad is 54 px.
        float density = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(12 * density);
        panel.setBackground(bg);
        int pad = (int) (18 * density);

        // Title and body are each skipped when null or empty, which can leave only the line and
        // the buttons.
        if (!TextUtils.isEmpty(info.getTitle())) {
            TextView title = new TextView(context);
            title.setText(info.getTitle());
            title.setTextColor(Color.parseColor("#333333"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad, pad, 0);
            panel.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(info.getContent())) {
            TextView content = new TextView(context);
            content.setText(info.getContent());
            content.setTextColor(Color.parseColor("#666666"));
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            content.setGravity(Gravity.CENTER);
            content.setPadding(pad, pad / 2, pad, pad);
            panel.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#e5e5e5"));
        // One dp rounded down, but never 0 px; density 0.75 gives 1 px.
        panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < info.getActions().size(); i++) {
            final LemonHelloAction action = info.getActions().get(i);
            // Dividers go between buttons only, none before the first.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
                buttons.addView(divider, new LinearLayout.LayoutParams(Math.max(1, (int) density),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView button = new TextView(context);
            button.setText(action.getTitle());
            button.setTextColor(Color.parseColor("#007aff"));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A delegate takes over completely, closing included; without one the tap only
                    // hides the dialog.
                    if (action.getDelegate() != null) {
                        action.getDelegate().onClick(LemonHelloView.this, info, action);
                    } else {
                        hide();
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly, e.g. two buttons get half each.
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        panel.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(panel);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the panel's rounded corners show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Three quarters of the screen width, e.g. 810 px on a screen 1080 px wide.
            window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.75f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Package-private; LemonHelloInfo.show calls it right after construction.
     */
    void show() {
        dialog.show();
    }

    public void hide() {
        // Does nothing when the dialog is not showing, so repeat calls have no effect.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
