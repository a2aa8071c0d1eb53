/*
 * Builds a short Toast whose view is a centred white TextView on a solid rounded background. Its
 * sizes are given in density-independent units, and the caller decides when to show it.
 */
package com.velvatra.commonlib.applib.hintshow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 带圆角底色的提示。返回的 Toast 需由调用方 show()。
 */
public class Toasty {

    private static final int INFO_COLOR = Color.parseColor("#3F51B5");

    private Toasty() {
    }

    public static Toast info(Context context, CharSequence message) {
        // Uses the application context when there is one, so the toast is not tied to the caller's
        // screen, and falls back to the given context otherwise.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = appContext.getResources().getDisplayMetrics().density;

        GradientDrawable background = new GradientDrawable();
        background.setColor(INFO_COLOR);
        // Sizes scale with the display density. At density 2.0 the corner radius is 40 px, the
        // side padding 36 px and the top and bottom padding 20 px. The int casts truncate, so
        // density 1.5 gives 27 and 15.
        background.setCornerRadius(20 * density);

        TextView textView = new TextView(appContext);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setGravity(Gravity.CENTER);
        int padH = (int) (18 * density);
        int padV = (int) (10 * density);
        textView.setPadding(padH, padV, padH, padV);
        textView.setBackground(background);

        // makeText supplies the duration; its default message view is then replaced by the styled
        // TextView.
        Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
        toast.setView(textView);
        return toast;
    }
}
