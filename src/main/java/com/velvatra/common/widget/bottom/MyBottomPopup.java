/*
 * Generic bottom-anchored popup that inflates any given layout and passes its content view once to
 * a caller callback, so the caller can wire up its own views. The window is full width, focusable
 * and closable by outside touches, and show places it at the bottom center.
 */
package com.velvatra.common.widget.bottom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenvotra.veducloud.R;

public class MyBottomPopup extends PopupWindow {
	protected final int LIST_PADDING = 0;
	private int popupGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

	private android.content.Context mContext;

    public MyBottomPopup(Context context, int layoutId, OnclickListener myOnclickListener) {
        super(context);

        init(context,layoutId);

        // Runs after init, so the content view already exists; a null listener skips the wiring.
        if (myOnclickListener != null) {
            myOnclickListener.clickView(getContentView());
        }
	}
	
	public void init(Context context,int layoutId) {
		this.mContext = context;
		setContentView(LayoutInflater.from(mContext).inflate(layoutId, null));
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottomToTop);
		setBackgroundDrawable(new ColorDrawable(0xB0000000));

	}

	public void show(View view) {
		showAtLocation(view, popupGravity, 0, 0);
	}

    public interface OnclickListener {
        public void clickView(View contentView);
    }
}
