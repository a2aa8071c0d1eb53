/*
 * Draws adapter items as rows of fixed height, centred on the current item, and tracks a pixel
 * offset from that item. Drags feed doScroll directly. Flings, taps on another row and the final
 * snap drive a Scroller, and computeScroll turns its positions into deltas for the same doScroll.
 * doScroll moves the current item each time the offset passes a whole row height, keeps the
 * remainder and holds both ends. When a touch ends with the Scroller idle, justify animates the
 * leftover offset to zero or to the next row, and scroll listeners hear a finish once the offset
 * is exactly zero.
 */
package com.velvatra.commonlib.applib.timedialog.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列 WheelAdapter 的各项，中间一行为当前项。可拖动、快速滑动，
 * 停下时对齐到最近的一项；当前项变化时通知 OnWheelChangedListener，滚动开始/结束
 * 通知 OnWheelScrollListener，点击某项通知 OnWheelClickedListener。
 */
public class WheelView extends View {

    private WheelAdapter mAdapter;
    private int mCurrentItem;
    /**
     * Kept odd by setVisibleItems, so one row sits in the centre.
     */
    private int mVisibleItems = 5;
    /** 相对当前项的像素偏移，正值表示向后一项方向滚动 */
    private int mScrollOffset;
    private boolean mScrolling;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNormalColor = Color.parseColor("#999999");
    private int mSelectedColor = Color.parseColor("#333333");
    /**
     * Row height is 2.4 times the text size. For example, 17 sp at 3 px per sp gives 51 px text
     * and 122 px rows.
     */
    private final int mItemHeight;

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * The last Scroller y read, so that computeScroll passes on only the change since the previous
     * frame.
     */
    private int mLastScrollY;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                getResources().getDisplayMetrics()));
        mLinePaint.setColor(Color.parseColor("#e0e0e0"));
        // At least 1 px wide, even on low-density screens.
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        mItemHeight = (int) (mTextPaint.getTextSize() * 2.4f);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (!mScroller.isFinished()) {
                    // A new touch stops a running fling or snap, so the finger takes over from the
                    // current offset.
                    mScroller.forceFinished(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is positive when the finger moves up, which raises the offset toward
                // later items.
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                mLastScrollY = 0;
                int max = mItemHeight * getItemsCount();
                // Velocity is negated so that a downward fling moves toward earlier items. Travel
                // is limited to plus or minus the full list height, and doScroll holds the ends.
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Rounds the tap's distance from the centre to whole rows. For example, a tap 1.4
                // rows below the centre gives offset 1, the next item.
                int offset = Math.round((e.getY() - getHeight() / 2f) / mItemHeight);
                int index = mCurrentItem + offset;
                if (index >= 0 && index < getItemsCount()) {
                    for (OnWheelClickedListener l : mClickingListeners) {
                        l.onItemClicked(WheelView.this, index);
                    }
                    // A tap on the centre row only notifies listeners, without scrolling.
                    if (offset != 0) {
                        scrollToItem(index);
                    }
                }
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // A new adapter drops the offset. The current index is kept while it fits, or moved to the
        // last item, which fires change listeners.
        mScrollOffset = 0;
        if (mCurrentItem >= getItemsCount()) {
            setCurrentItem(Math.max(0, getItemsCount() - 1));
        }
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    /** 可见行数，取奇数 */
    public void setVisibleItems(int count) {
        // An even count is raised by one, for example 4 becomes 5.
        mVisibleItems = count % 2 == 0 ? count + 1 : count;
        requestLayout();
    }

    public void setTextColors(int normalColor, int selectedColor) {
        mNormalColor = normalColor;
        mSelectedColor = selectedColor;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no items, the index stays as it was.
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            // The offset is reset only on a real change. doScroll saves it and puts it back around
            // this call.
            mScrollOffset = 0;
            for (OnWheelChangedListener l : mChangingListeners) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        mClickingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener l : mScrollingListeners) {
                l.onScrollingFinished(this);
            }
        }
    }

    /**
     * 滚动 dy 像素，越过半项时切换当前项；两端不能越过。
     */
    private void doScroll(int dy) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mScrollOffset += dy;
        // Integer division rounds toward zero. For example, with 100 px rows, offset 250 gives 2
        // steps with 50 left over, and offset -130 gives -1 step with -30 left over.
        int steps = mScrollOffset / mItemHeight;
        int target = mCurrentItem + steps;
        if (target < 0) {
            target = 0;
            // At the first item the leftover may go at most half a row past it. For example,
            // offset -170 at item 0 gives -70, which is then held at -50.
            mScrollOffset = Math.max(mScrollOffset - steps * mItemHeight, -mItemHeight / 2);
        } else if (target > count - 1) {
            target = count - 1;
            // Same limit at the last item, in the other direction.
            mScrollOffset = Math.min(mScrollOffset - steps * mItemHeight, mItemHeight / 2);
        } else {
            mScrollOffset -= steps * mItemHeight;
        }
        if (target != mCurrentItem) {
            // setCurrentItem zeroes the offset, so the leftover is saved and put back.
            int keep = mScrollOffset;
            setCurrentItem(target);
            mScrollOffset = keep;
        }
        invalidate();
    }

    private void scrollToItem(int index) {
        startScrolling();
        mLastScrollY = 0;
        // Distance from the current position to the target row. For example, from item 3 with
        // offset 20 to item 5 with 100 px rows is 180 px over 300 ms.
        mScroller.startScroll(0, 0, 0, (index - mCurrentItem) * mItemHeight - mScrollOffset, 300);
        postInvalidateOnAnimation();
    }

    /** 对齐到最近的一项 */
    private void justify() {
        if (Math.abs(mScrollOffset) > 0) {
            // With 100 px rows, offset 60 gives dy 40 to reach the next row, -60 gives -40, and 30
            // gives -30 back to the current row.
            int dy = Math.abs(mScrollOffset) > mItemHeight / 2
                    ? (mScrollOffset > 0 ? mItemHeight - mScrollOffset : -mItemHeight - mScrollOffset)
                    : -mScrollOffset;
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, dy, 200);
            postInvalidateOnAnimation();
        } else {
            // Scroll listeners hear a finish only at offset zero. After a snap, computeScroll
            // calls justify again and ends here.
            finishScrolling();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            // The Scroller reports positions from 0, so only the change since the last frame is
            // applied.
            doScroll(y - mLastScrollY);
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                // After the last frame, justify either starts a snap or ends the scrolling.
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null) {
            // Events are consumed while disabled or empty, so views behind do not get them.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            // Stops scrolling parents from taking over the gesture once the finger moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        // If this touch started a fling, the Scroller is busy and the snap comes from
        // computeScroll instead.
        if (event.getAction() == MotionEvent.ACTION_UP && mScroller.isFinished()) {
            justify();
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With an unspecified width, four text sizes are used.
            width = (int) (mTextPaint.getTextSize() * 4);
        }
        // resolveSize respects an exact or at-most height from the parent.
        int height = resolveSize(mItemHeight * mVisibleItems, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        float cx = getWidth() / 2f;
        // Shift that centres the text's glyphs on y, since ascent is negative.
        float textOffset = -(mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        // One extra row on each side, so rows sliding in are drawn before they are fully visible.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            // For example, row i = 1 with 100 px rows and offset 30 is drawn 70 px below the
            // centre.
            float y = centerY + i * mItemHeight - mScrollOffset;
            // Rows fade with distance down to a floor of 0.2. For example, with half = 3 and 100
            // px rows, a row 200 px away gets distance 0.667 and alpha 85.
            float distance = Math.abs(y - centerY) / (mItemHeight * half);
            // The centre row is highlighted only while the offset is under half a row.
            mTextPaint.setColor(i == 0 && Math.abs(mScrollOffset) < mItemHeight / 2 ? mSelectedColor : mNormalColor);
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance)));
            canvas.drawText(text, cx, y + textOffset, mTextPaint);
        }
        // The two lines mark the top and bottom of the centre row.
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);
    }
}
