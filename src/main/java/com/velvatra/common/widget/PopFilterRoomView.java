/*
 * A LinearLayout that routes back and settings key presses to its registered key listener instead
 * of the normal dispatch.
 */
package com.velvatra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class PopFilterRoomView extends LinearLayout {

    OnKeyListener mOnKeyListener = null;

    public PopFilterRoomView(Context context) {
        super(context);
    }

    public PopFilterRoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopFilterRoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Both keys reach the listener as KEYCODE_BACK, for down and up alike, and are consumed;
        // with no listener they fall through to the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SETTINGS) {
            if (mOnKeyListener != null) {
                mOnKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        // Kept locally because dispatchKeyEvent reads it; the super call also registers it with
        // View as usual.
        this.mOnKeyListener = l;
        super.setOnKeyListener(l);
    }



}
