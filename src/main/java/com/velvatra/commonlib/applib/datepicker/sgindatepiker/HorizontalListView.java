/*
 * A horizontally scrolling AdapterView that creates a child for every adapter item and lays them
 * side by side, each one seventh of the content width. Scrolling is a single pixel offset,
 * mOffsetX, changed by drags, Scroller flings and setSelection, and clamped to 0..maxOffset in
 * onLayout before the children are placed. The view intercepts every touch and feeds it to a
 * GestureDetector: a drag scrolls, a fling animates through computeScroll, and a confirmed tap
 * becomes performItemClick on the child under the finger. Adapter changes set mDataChanged, so the
 * next layout rebuilds the children.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的列表：每项宽为控件宽度的七分之一(一屏一周)，可拖动、快速滑动，
 * 点击一项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Items visible at once; the item width is the content width divided by this.
     */
    private static final int ITEMS_PER_SCREEN = 7;

    private ListAdapter mAdapter;
    /**
     * Pixels scrolled past the start of the strip; 0 puts item 0 at the left padding.
     */
    private int mOffsetX;
    /**
     * Starts true so the first layout builds the children.
     */
    private boolean mDataChanged = true;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * Scratch list, used only inside onLayout, that hands old children back to the adapter as
     * convert views.
     */
    private final List<View> mRecycled = new ArrayList<View>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            // Invalidation also returns to the start, while onChanged keeps the scroll position.
            mOffsetX = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any running fling so a touch holds the list still. Returning true lets the
                // detector go on to report scroll, fling and tap.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps a scrolling parent from taking over the gesture once dragging starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the previous x minus the new x, so dragging left is positive and
                // raises the offset, bringing later items into view.
                scrollByOffset((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward swipe has negative velocity but must
                // raise the offset. The fling is bounded to 0..maxOffset.
                mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect rect = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains((int) e.getX(), (int) e.getY())) {
                        // The child index equals the adapter position because onLayout adds one
                        // child per item, in order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer moves with the adapter, so the old adapter no longer triggers layouts here.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mOffsetX = 0;
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        int itemWidth = itemWidth();
        // With item width 100, 20 items and content width 700, maxOffset is 1300. setSelection(15)
        // asks for 1500, is clamped to 1300, and shows items 13 to 19.
        mOffsetX = Math.max(0, Math.min(position * itemWidth, maxOffset()));
        requestLayout();
    }

    private int itemWidth() {
        // Integer division, kept at 1 or more so the width is never zero, e.g. before the first
        // layout when getWidth is 0.
        return Math.max(1, (getWidth() - getPaddingLeft() - getPaddingRight()) / ITEMS_PER_SCREEN);
    }

    private int maxOffset() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // Strip width minus visible width, never below 0. With 7 or fewer items the result is 0
        // and nothing scrolls.
        return Math.max(0, count * itemWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void scrollByOffset(int dx) {
        mOffsetX = Math.max(0, Math.min(mOffsetX + dx, maxOffset()));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int itemWidth = Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / ITEMS_PER_SCREEN);
        int height = 0;
        // When the height is not fixed, the first item is measured at the item width and its
        // height is used for the whole row.
        if (mAdapter != null && mAdapter.getCount() > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            View first = mAdapter.getView(0, null, this);
            first.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = first.getMeasuredHeight();
        }
        // resolveSize fits the wanted height to the parent's spec; under EXACTLY the spec's size
        // is used.
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int itemWidth = itemWidth();
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        // Children are rebuilt when the data changed or the child count no longer matches the
        // adapter, and old children are reused as convert views by index.
        if (mDataChanged || getChildCount() != mAdapter.getCount()) {
            mRecycled.clear();
            for (int i = 0; i < getChildCount(); i++) {
                mRecycled.add(getChildAt(i));
            }
            removeAllViewsInLayout();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View convert = i < mRecycled.size() ? mRecycled.get(i) : null;
                View child = mAdapter.getView(i, convert, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout does not request another layout, which matters because this runs
                // inside onLayout.
                addViewInLayout(child, -1, lp, true);
            }
            mRecycled.clear();
            mDataChanged = false;
        }
        // Clamped again because the item count or width may have shrunk since the offset was set.
        mOffsetX = Math.max(0, Math.min(mOffsetX, maxOffset()));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
            // With item width 100, left padding 10 and offset 250, item 3 sits at 10 + 300 - 250 =
            // 60.
            int childLeft = getPaddingLeft() + i * itemWidth - mOffsetX;
            child.layout(childLeft, getPaddingTop(), childLeft + itemWidth, getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        // While a fling runs, each frame copies the Scroller's x into the offset and asks for
        // another layout and frame.
        if (mScroller.computeScrollOffset()) {
            mOffsetX = mScroller.getCurrX();
            requestLayout();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = mGesture.onTouchEvent(ev);
        // The detector sees every event before normal dispatch, and the event counts as handled if
        // either one consumed it.
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps touches from the children, so item clicks come only from
        // onSingleTapConfirmed.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every event keeps the rest of the gesture coming to this view after
        // ACTION_DOWN.
        return true;
    }
}
