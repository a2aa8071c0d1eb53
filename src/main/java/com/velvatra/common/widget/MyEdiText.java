/*
 * An EditText that calls an optional listener whenever a key event reaches it before the input
 * method, such as the back press that would otherwise close the soft keyboard.
 */
package com.velvatra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class MyEdiText extends EditText {

    private OnCancelPopuWindow mOnCancelPopuWindow;

    public interface OnCancelPopuWindow {
        void onCancelPopuWindow();
    }


    public MyEdiText(Context context) {
        super(context);
    }

    public MyEdiText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEdiText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Notifies on every key and every action, down and up alike, then lets the normal pre-IME
     * handling run, so the event is never consumed here.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (mOnCancelPopuWindow != null) {
            mOnCancelPopuWindow.onCancelPopuWindow();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setOnCancelPopuWindow(OnCancelPopuWindow listener) {
        mOnCancelPopuWindow = listener;
    }

}
