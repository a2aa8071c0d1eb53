package com.velvatra.commonlib.applib.imageselector.zone.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import androidx.core.content.ContextCompat;

import com.zenvotra.veducloud.R;

/**
 * On/off switch drawn as one of two images. A screen with a click listener toggles it itself (the
 * listener reads isSwitchOpen and calls openSwitch or closeSwitch); a screen that takes it as a
 * CheckBox (VeduStudyCenterActivity, on the layout it shares) gets a tap-to-toggle check box whose
 * checked state is the switch's. It starts closed unless its layout checks it.
 */
public class ZoneSwitchButton extends CheckBox {

    private Drawable mOpenDrawable;
    private Drawable mCloseDrawable;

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
        setButtonDrawable(null);
        setBackground(null);
        setClickable(true);
    }

    /** Only a switch without a click listener toggles on a tap. */
    @Override
    public void toggle() {
        if (!hasOnClickListeners()) {
            super.toggle();
        }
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
        setChecked(true);
        invalidate();
    }

    public void closeSwitch() {
        setChecked(false);
        invalidate();
    }

    public boolean isSwitchOpen() {
        return isChecked();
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
        Drawable d = isChecked() ? mOpenDrawable : mCloseDrawable;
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
