/*
 * Stand-in for the SmartSwipe library (not served by any registry): a left drawer that pushes
 * the content aside as it slides in. When the drawer is expandable, a drag past its width widens
 * it to follow the finger, and it settles back to its own width when released.
 */
package com.billy.android.swipe.consumer;

import android.view.View;

public class SlidingConsumer extends DrawerConsumer {

    protected boolean mDrawerExpandable;

    public SlidingConsumer setDrawerExpandable(boolean expandable) {
        mDrawerExpandable = expandable;
        return this;
    }

    @Override
    protected int getMaxDragDistance(int direction) {
        int open = getOpenDistance(direction);
        if (mDrawerExpandable && open > 0 && mWrapper != null) {
            return Math.max(open, mWrapper.getWidth());
        }
        return open;
    }

    @Override
    protected void onDisplayDistanceChanged(int direction, int distance) {
        super.onDisplayDistanceChanged(direction, distance);
        if (mLeftDrawerView == null) {
            return;
        }
        int width = getDrawerWidth();
        mLeftDrawerView.setPivotX(0);
        mLeftDrawerView.setScaleX(width > 0 && distance > width ? distance / (float) width : 1f);
    }

    @Override
    protected void moveContent(int distance) {
        if (mWrapper == null) {
            return;
        }
        View content = mWrapper.getContentView();
        if (content != null) {
            content.setTranslationX(distance);
        }
    }
}
