package com.zenvotra.estudent.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

/**
 * Builds popup windows from a layout. The caller's OnEventListener gets the inflated view and the
 * window, to fill the view and wire its buttons (and dismiss the window), before it is shown. A
 * tap outside the window or the back key closes it.
 */
public class DialogGenerator {

    private DialogGenerator() {
    }

    /**
     * Popup across the bottom of the screen, sliding up.
     */
    public static void showBottomPopupWindow(Activity activity, int layoutId, OnEventListener<PopupWindow> listener) {
        View contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        PopupWindow window = createWindow(contentView);
        window.setAnimationStyle(android.R.style.Animation_InputMethod);
        if (listener != null) {
            listener.eventListener(contentView, window);
        }
        if (!activity.isFinishing()) {
            window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Popup dropping down from under the anchor view.
     */
    public static void showAsDropDowmPop(FragmentActivity activity, int layoutId, View anchor,
                                         OnEventListener<PopupWindow> listener) {
        View contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        PopupWindow window = createWindow(contentView);
        if (listener != null) {
            listener.eventListener(contentView, window);
        }
        if (!activity.isFinishing()) {
            window.showAsDropDown(anchor);
        }
    }

    private static PopupWindow createWindow(View contentView) {
        PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        return window;
    }

    /**
     * Gets the popup's view and window once they exist.
     */
    public interface OnEventListener<T> {
        void eventListener(View parentView, T window);
    }
}
