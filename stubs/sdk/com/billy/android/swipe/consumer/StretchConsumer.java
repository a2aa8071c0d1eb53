/*
 * Stand-in for the SmartSwipe library (not served by any registry): an overscroll effect that
 * stretches the wrapper's content in the direction it is dragged (up to a third of its size)
 * and springs back when released. It never stays open.
 */
package com.billy.android.swipe.consumer;

import android.view.View;

import com.billy.android.swipe.SwipeConsumer;

public class StretchConsumer extends SwipeConsumer {

    private static final float MAX_STRETCH = 0.15f;

    @Override
    protected int getOpenDistance(int direction) {
        if (mWrapper == null) {
            return 0;
        }
        boolean vertical = (direction & DIRECTION_VERTICAL) != 0;
        return (vertical ? mWrapper.getHeight() : mWrapper.getWidth()) / 3;
    }

    @Override
    protected boolean isOpenable(int direction) {
        return false;
    }

    @Override
    protected void onDisplayDistanceChanged(int direction, int distance) {
        if (mWrapper == null || mWrapper.getContentView() == null) {
            return;
        }
        View content = mWrapper.getContentView();
        int max = getOpenDistance(direction);
        float scale = 1f + (max > 0 ? MAX_STRETCH * distance / max : 0f);
        if ((direction & DIRECTION_VERTICAL) != 0) {
            content.setPivotY(direction == DIRECTION_TOP ? 0 : content.getHeight());
            content.setScaleY(scale);
        } else if (direction != DIRECTION_NONE) {
            content.setPivotX(direction == DIRECTION_LEFT ? 0 : content.getWidth());
            content.setScaleX(scale);
        } else {
            content.setScaleX(1f);
            content.setScaleY(1f);
        }
    }
}
