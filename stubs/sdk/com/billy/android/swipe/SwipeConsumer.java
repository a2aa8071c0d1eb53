/*
 * Stand-in for the SmartSwipe library (not served by any registry): the base of the swipe
 * effects added to a SmartSwipeWrapper. It decides whether a drag is its own (enabled, not
 * locked, within the edge), follows the finger, settles open or closed with an animation, can be
 * opened and closed from code, and tells its listeners when it has opened or closed.
 */
package com.billy.android.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.billy.android.swipe.listener.SwipeListener;

import java.util.ArrayList;
import java.util.List;

public abstract class SwipeConsumer {

    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 1 << 1;
    public static final int DIRECTION_TOP = 1 << 2;
    public static final int DIRECTION_BOTTOM = 1 << 3;
    public static final int DIRECTION_HORIZONTAL = DIRECTION_LEFT | DIRECTION_RIGHT;
    public static final int DIRECTION_VERTICAL = DIRECTION_TOP | DIRECTION_BOTTOM;

    private static final long SETTLE_DURATION = 250;

    protected SmartSwipeWrapper mWrapper;
    protected int mEnabledDirections;
    protected int mLockedDirections;
    protected int mEdgeSize;
    /** The direction being shown (dragged, settling or open), or DIRECTION_NONE. */
    protected int mDirection = DIRECTION_NONE;
    /** How far the effect is shown in mDirection, in px. */
    protected int mDistance;

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private int dragStartDistance;
    private boolean opened;
    private ValueAnimator animator;

    void attachTo(SmartSwipeWrapper wrapper) {
        mWrapper = wrapper;
        onAttachToWrapper(wrapper);
    }

    void detach() {
        cancelAnimation();
        if (mDistance != 0) {
            setDistance(0);
        }
        mDirection = DIRECTION_NONE;
        opened = false;
        onDetachFromWrapper();
        mWrapper = null;
    }

    protected void onAttachToWrapper(SmartSwipeWrapper wrapper) {
    }

    protected void onDetachFromWrapper() {
    }

    /** The distance at which the effect counts as open in this direction; 0 if it has none. */
    protected abstract int getOpenDistance(int direction);

    /** How far a drag may take the effect in this direction. */
    protected int getMaxDragDistance(int direction) {
        return getOpenDistance(direction);
    }

    /** Whether the effect can stay open; one that cannot springs back when released. */
    protected boolean isOpenable(int direction) {
        return true;
    }

    /** Shows the effect at this distance. */
    protected abstract void onDisplayDistanceChanged(int direction, int distance);

    public SmartSwipeWrapper getWrapper() {
        return mWrapper;
    }

    public SwipeConsumer addListener(SwipeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public SwipeConsumer removeListener(SwipeListener listener) {
        listeners.remove(listener);
        return this;
    }

    /** Drags that open must start within this distance of the edge; 0 allows anywhere. */
    public SwipeConsumer setEdgeSize(int edgeSize) {
        mEdgeSize = edgeSize;
        return this;
    }

    public SwipeConsumer enableVertical() {
        mEnabledDirections |= DIRECTION_VERTICAL;
        return this;
    }

    public <T extends SwipeConsumer> T as(Class<T> clazz) {
        return clazz.cast(this);
    }

    /** A locked left side cannot be dragged open; it can still be opened from code. */
    public SwipeConsumer lockLeft() {
        mLockedDirections |= DIRECTION_LEFT;
        return this;
    }

    public SwipeConsumer unlockLeft() {
        mLockedDirections &= ~DIRECTION_LEFT;
        return this;
    }

    public boolean isOpened() {
        return opened;
    }

    public void smoothLeftOpen() {
        smoothOpen(DIRECTION_LEFT);
    }

    protected void smoothOpen(int direction) {
        if (mWrapper == null || (mDirection != DIRECTION_NONE && mDirection != direction)) {
            return;
        }
        int open = getOpenDistance(direction);
        if (open <= 0 || !isOpenable(direction)) {
            return;
        }
        mDirection = direction;
        animateTo(open);
    }

    public void smoothClose() {
        if (mWrapper == null || mDirection == DIRECTION_NONE) {
            return;
        }
        animateTo(0);
    }

    boolean tryAcceptDrag(float downX, float downY, float dx, float dy) {
        if (mWrapper == null) {
            return false;
        }
        boolean horizontal = Math.abs(dx) > Math.abs(dy);
        if (mDirection != DIRECTION_NONE) {
            boolean shownHorizontal = (mDirection & DIRECTION_HORIZONTAL) != 0;
            if (shownHorizontal != horizontal) {
                return false;
            }
            cancelAnimation();
            dragStartDistance = mDistance;
            return true;
        }
        int direction = horizontal ? (dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT)
                : (dy > 0 ? DIRECTION_TOP : DIRECTION_BOTTOM);
        if ((mEnabledDirections & direction) == 0 || (mLockedDirections & direction) != 0) {
            return false;
        }
        if (mEdgeSize > 0) {
            boolean atEdge;
            if (direction == DIRECTION_LEFT) {
                atEdge = downX <= mEdgeSize;
            } else if (direction == DIRECTION_RIGHT) {
                atEdge = downX >= mWrapper.getWidth() - mEdgeSize;
            } else if (direction == DIRECTION_TOP) {
                atEdge = downY <= mEdgeSize;
            } else {
                atEdge = downY >= mWrapper.getHeight() - mEdgeSize;
            }
            if (!atEdge) {
                return false;
            }
        }
        if (getMaxDragDistance(direction) <= 0) {
            return false;
        }
        mDirection = direction;
        dragStartDistance = 0;
        return true;
    }

    void onDrag(float dx, float dy) {
        float delta;
        if (mDirection == DIRECTION_LEFT) {
            delta = dx;
        } else if (mDirection == DIRECTION_RIGHT) {
            delta = -dx;
        } else if (mDirection == DIRECTION_TOP) {
            delta = dy;
        } else {
            delta = -dy;
        }
        int max = getMaxDragDistance(mDirection);
        setDistance(Math.max(0, Math.min(max, dragStartDistance + (int) delta)));
    }

    void onRelease() {
        int open = getOpenDistance(mDirection);
        if (isOpenable(mDirection) && open > 0 && mDistance > open / 2) {
            animateTo(open);
        } else {
            animateTo(0);
        }
    }

    private void setDistance(int distance) {
        mDistance = distance;
        onDisplayDistanceChanged(mDirection, distance);
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private void animateTo(final int target) {
        cancelAnimation();
        if (mDistance == target) {
            settle(target);
            return;
        }
        final ValueAnimator anim = ValueAnimator.ofInt(mDistance, target);
        anim.setDuration(SETTLE_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animator == anim) {
                    setDistance((Integer) animation.getAnimatedValue());
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == anim) {
                    animator = null;
                    setDistance(target);
                    settle(target);
                }
            }
        });
        animator = anim;
        anim.start();
    }

    /**
     * Listeners hear only when the effect settles fully open or fully closed; the library's
     * SwipeListener also reports the swipe's start, progress, release and state changes, and a
     * consumer's attaching to or detaching from a wrapper, none of which this stub ever sends.
     */
    private void settle(int distance) {
        int direction = mDirection;
        if (distance == 0) {
            mDirection = DIRECTION_NONE;
            if (opened) {
                opened = false;
                for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
                    listener.onSwipeClosed(mWrapper, this, direction);
                }
            }
        } else if (!opened && isOpenable(direction)) {
            opened = true;
            for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
                listener.onSwipeOpened(mWrapper, this, direction);
            }
        }
    }
}
