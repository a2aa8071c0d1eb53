/*
 * Stand-in for the SmartSwipe library (not served by any registry): the layout that holds a
 * content view and the views its swipe consumers add, and hands drags that start on it to the
 * consumer that accepts them.
 */
package com.billy.android.swipe;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartSwipeWrapper extends FrameLayout {

    private final List<SwipeConsumer> consumers = new ArrayList<SwipeConsumer>();
    private final int touchSlop;
    private View contentView;
    private SwipeConsumer dragging;
    private float downX;
    private float downY;

    public SmartSwipeWrapper(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    /** Adds the consumer, which puts its views into this wrapper, and returns it. */
    public <T extends SwipeConsumer> T addConsumer(T consumer) {
        if (consumer != null && !consumers.contains(consumer)) {
            consumers.add(consumer);
            consumer.attachTo(this);
        }
        return consumer;
    }

    /** Removes the consumer and its views; a null or foreign consumer is ignored. */
    public SmartSwipeWrapper removeConsumer(SwipeConsumer consumer) {
        if (consumer != null && consumers.remove(consumer)) {
            if (dragging == consumer) {
                dragging = null;
            }
            consumer.detach();
        }
        return this;
    }

    public List<SwipeConsumer> getAllConsumers() {
        return new ArrayList<SwipeConsumer>(consumers);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = null;
                return false;
            case MotionEvent.ACTION_MOVE:
                return dragging != null || pickConsumer(ev.getX() - downX, ev.getY() - downY);
            default:
                return dragging != null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = null;
                return !consumers.isEmpty();
            case MotionEvent.ACTION_MOVE:
                if (dragging == null && !pickConsumer(ev.getX() - downX, ev.getY() - downY)) {
                    return !consumers.isEmpty();
                }
                dragging.onDrag(ev.getX() - downX, ev.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != null) {
                    dragging.onRelease();
                    dragging = null;
                    return true;
                }
                return false;
            default:
                return dragging != null;
        }
    }

    /** The last added consumer that accepts a drag past the touch slop takes it. */
    private boolean pickConsumer(float dx, float dy) {
        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
            return false;
        }
        for (int i = consumers.size() - 1; i >= 0; i--) {
            SwipeConsumer consumer = consumers.get(i);
            if (consumer.tryAcceptDrag(downX, downY, dx, dy)) {
                dragging = consumer;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        }
        return false;
    }
}
