/*
 * Draws three circles in a row, each radius scaled by a sine of one shared animation fraction
 * shifted per dot. The animation runs only while the view is attached and visible: attach, detach
 * and visibility changes start or stop it, and each update stores the fraction and redraws.
 */
package com.velvatra.commonlib.applib.loading.avloading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator: three dots that grow and shrink in turn while the view is shown.
 * hide() takes it off the screen and stops the animation.
 */
public class AVLoadingView extends View {

    private static final int DOTS = 3;
    /**
     * One pass of the fraction from 0 to 1 takes 750 ms, then repeats.
     */
    private static final long DURATION = 750;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    /**
     * Current animated value from 0 to 1; keeps its last value while stopped.
     */
    private float mFraction;

    public AVLoadingView(Context context) {
        this(context, null);
    }

    public AVLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#3CB371"));
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * setVisibility also triggers onVisibilityChanged, which stops again; that is harmless because
     * stopAnimation checks for null.
     */
    public void hide() {
        stopAnimation();
        setVisibility(View.GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 48 × 16 dp, truncated to pixels and without padding, then fitted to the
        // parent's spec by resolveSize.
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (16 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / DOTS;
        // Example: 96 × 32 px of content gives 32 px cells and a largest radius of 16 × 0.8 = 12.8
        // px.
        float maxRadius = Math.min(cell, height) / 2f * 0.8f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < DOTS; i++) {
            // Each dot runs a little behind the one before it.
            float phase = mFraction - i * 0.16f;
            // Scale runs from 0.3 to 1: at fraction 0.5, dot 0 has phase 0.5 and full size, while
            // dot 1 has phase 0.34 and about 0.91.
            float scale = 0.3f + 0.7f * (float) Math.abs(Math.sin(Math.PI * phase));
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            canvas.drawCircle(cx, cy, maxRadius * scale, mPaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This also fires for changes on ancestors, so the view's own visibility is checked too;
        // anything but visible and attached stops the animation.
        if (visibility == View.VISIBLE && isAttachedToWindow() && getVisibility() == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void startAnimation() {
        // Prevents a second animator while one is running.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            // Cleared after cancel so the next start builds a new animator.
            mAnimator.cancel();
            mAnimator = null;
        }
    }
}
