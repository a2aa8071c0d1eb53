/*
 * Stand-in for the SmartSwipe library (not served by any registry): a left drawer over the
 * wrapper's content. The drawer view slides in from the left edge over a scrim that darkens the
 * content (a tap on the scrim closes the drawer), with a shadow strip along its right edge.
 */
package com.billy.android.swipe.consumer;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;

public class DrawerConsumer extends SwipeConsumer {

    protected View mLeftDrawerView;
    protected int mScrimColor;
    protected int mShadowColor;
    protected int mShadowSize;
    private View scrimView;
    private View shadowView;

    public DrawerConsumer setLeftDrawerView(View drawerView) {
        if (mWrapper != null) {
            removeDrawerViews();
        }
        mLeftDrawerView = drawerView;
        if (drawerView != null) {
            mEnabledDirections |= DIRECTION_LEFT;
        } else {
            mEnabledDirections &= ~DIRECTION_LEFT;
        }
        if (mWrapper != null) {
            addDrawerViews();
        }
        return this;
    }

    public DrawerConsumer setScrimColor(int color) {
        mScrimColor = color;
        if (scrimView != null) {
            scrimView.setBackgroundColor(color);
        }
        return this;
    }

    public DrawerConsumer setShadowColor(int color) {
        mShadowColor = color;
        if (mWrapper != null) {
            removeDrawerViews();
            addDrawerViews();
        }
        return this;
    }

    public DrawerConsumer setShadowSize(int size) {
        mShadowSize = size;
        if (mWrapper != null) {
            removeDrawerViews();
            addDrawerViews();
        }
        return this;
    }

    @Override
    protected void onAttachToWrapper(SmartSwipeWrapper wrapper) {
        addDrawerViews();
    }

    @Override
    protected void onDetachFromWrapper() {
        removeDrawerViews();
    }

    private void addDrawerViews() {
        if (mLeftDrawerView == null) {
            return;
        }
        scrimView = new View(mWrapper.getContext());
        scrimView.setBackgroundColor(mScrimColor);
        scrimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smoothClose();
            }
        });
        mWrapper.addView(scrimView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (mLeftDrawerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mLeftDrawerView.getParent()).removeView(mLeftDrawerView);
        }
        ViewGroup.LayoutParams lp = mLeftDrawerView.getLayoutParams();
        mWrapper.addView(mLeftDrawerView, lp == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                : new FrameLayout.LayoutParams(lp));

        if (mShadowSize > 0) {
            shadowView = new View(mWrapper.getContext());
            shadowView.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{mShadowColor, mShadowColor & 0x00FFFFFF}));
            mWrapper.addView(shadowView, new FrameLayout.LayoutParams(
                    mShadowSize, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        onDisplayDistanceChanged(DIRECTION_LEFT, mDirection == DIRECTION_LEFT ? mDistance : 0);
    }

    private void removeDrawerViews() {
        if (scrimView != null) {
            mWrapper.removeView(scrimView);
            scrimView = null;
        }
        if (shadowView != null) {
            mWrapper.removeView(shadowView);
            shadowView = null;
        }
        if (mLeftDrawerView != null && mLeftDrawerView.getParent() == mWrapper) {
            mWrapper.removeView(mLeftDrawerView);
            mLeftDrawerView.setTranslationX(0);
        }
        moveContent(0);
    }

    /** The drawer's width: as laid out, else as its layout params ask, else the wrapper's. */
    protected int getDrawerWidth() {
        if (mLeftDrawerView == null) {
            return 0;
        }
        if (mLeftDrawerView.getWidth() > 0) {
            return mLeftDrawerView.getWidth();
        }
        ViewGroup.LayoutParams lp = mLeftDrawerView.getLayoutParams();
        if (lp != null && lp.width > 0) {
            return lp.width;
        }
        return mWrapper == null ? 0 : mWrapper.getWidth();
    }

    @Override
    protected int getOpenDistance(int direction) {
        return direction == DIRECTION_LEFT ? getDrawerWidth() : 0;
    }

    @Override
    protected void onDisplayDistanceChanged(int direction, int distance) {
        if (mLeftDrawerView == null || mWrapper == null
                || (direction != DIRECTION_LEFT && direction != DIRECTION_NONE)) {
            return;
        }
        int width = getDrawerWidth();
        int shown = Math.min(distance, width);
        int visibility = distance > 0 ? View.VISIBLE : View.INVISIBLE;
        mLeftDrawerView.setVisibility(visibility);
        mLeftDrawerView.setTranslationX(shown - width);
        if (scrimView != null) {
            scrimView.setVisibility(visibility);
            scrimView.setAlpha(width > 0 ? shown / (float) width : 0f);
        }
        if (shadowView != null) {
            shadowView.setVisibility(visibility);
            shadowView.setTranslationX(shown);
        }
        moveContent(distance);
    }

    /** Moves the content along with the drawer; a plain drawer leaves it where it is. */
    protected void moveContent(int distance) {
    }
}
