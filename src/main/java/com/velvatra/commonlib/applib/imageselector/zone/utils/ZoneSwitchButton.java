package com.velvatra.commonlib.applib.imageselector.zone.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenvotra.veducloud.R;

/**
 * On/off switch drawn as one of two images. It does not toggle itself: the screen's click
 * listener reads isSwitchOpen and calls openSwitch or closeSwitch. It starts closed.
 */
public class ZoneSwitchButton extends View {

    private Drawable mOpenDrawable;
    private Drawable mCloseDrawable;
    private boolean mOpen;

    public ZoneSwitchButton(Context context) {
        this(context, null);
    }

    public ZoneSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoneSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOpenDrawable = ContextCompat.getDrawable(context, R.drawable.ease_open_icon);
        mCloseDrawable = ContextCompat.getDrawable(context, R.drawable.ease_close_icon);
        setClickable(true);
    }

    /**
     * Replaces the image shown while the switch is open.
     */
    public void setOpenImage(int resId) {
        mOpenDrawable = ContextCompat.getDrawable(getContext(), resId);
        requestLayout();
        invalidate();
    }

    public void openSwitch() {
        mOpen = true;
        invalidate();
    }

    public void closeSwitch() {
        mOpen = false;
        invalidate();
    }

    public boolean isSwitchOpen() {
        return mOpen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = mOpenDrawable != null ? mOpenDrawable : mCloseDrawable;
        int w = d == null || d.getIntrinsicWidth() <= 0 ? dp(50) : d.getIntrinsicWidth();
        int h = d == null || d.getIntrinsicHeight() <= 0 ? dp(28) : d.getIntrinsicHeight();
        setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = mOpen ? mOpenDrawable : mCloseDrawable;
        if (d == null) {
            return;
        }
        d.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        d.draw(canvas);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
