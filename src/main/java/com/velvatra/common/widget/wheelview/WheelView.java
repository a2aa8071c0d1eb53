/*
 * Draws a vertical picker from an adapter's item views. rebuildItems fills an unattached
 * LinearLayout with the rows around currentItem, and onMeasure and onDraw lay that layout out and
 * draw it shifted by scrollingOffset, with divider lines and fading shadows on top. Drags from the
 * GestureDetector call doScroll directly. Flings and animated item changes start the Scroller, and
 * computeScroll feeds each frame's movement into doScroll. doScroll moves currentItem whenever a
 * row crosses the centre line, and justify animates the leftover offset to zero. The
 * isScrollingPerformed flag pairs the start and end notices of each scroll.
 */
package com.velvatra.common.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.velvatra.common.widget.wheelview.wheeladapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. The adapter's item views are stacked and drawn with the current item on
 * the centre line; dragging or flinging scrolls them, and when the wheel stops it settles on the
 * nearest item. A cyclic wheel wraps around from the last item to the first. Listeners hear each
 * change of the current item (by index), the start and end of each scroll, and taps on items.
 */
public class WheelView extends View {

    /**
     * Row count used when none is set, or when setVisibleItems gets zero or less.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /**
     * Duration in ms of an animated scroll to an item; snapping back to the nearest row uses half
     * of it.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * Horizontal inset in px: rows are laid out 2 * PADDING narrower than the view and drawn
     * shifted right by PADDING.
     */
    private static final int PADDING = 6;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Cached row height in px; 0 means not known yet, and getItemHeight then falls back to an
     * estimate. invalidateWheel(true) resets it.
     */
    private int itemHeight = 0;
    private boolean isCyclic = false;
    private WheelViewAdapter viewAdapter;

    /**
     * Pixel shift of the rows from their rest position, positive downwards. doScroll keeps it
     * within about half a row of the current item. A non-cyclic wheel allows up to one full row
     * past either end.
     */
    private int scrollingOffset;
    /**
     * True from the first scroll step until finishScrolling. Listeners therefore get one start and
     * one end notice per scroll, and a lift counts as a tap only when no scroll is in progress.
     */
    private boolean isScrollingPerformed;
    /**
     * Set while the Scroller runs the snap-back from justify, so computeScroll ends the scroll
     * instead of snapping again.
     */
    private boolean justifying;
    /**
     * Scroller Y already passed to doScroll. The Scroller reports a running total from 0, so every
     * animation start resets this to 0.
     */
    private int lastScrollY;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    private LinearLayout itemsLayout;
    /**
     * Adapter position of the first row in itemsLayout. It may be negative or past the count, and
     * onDraw uses it to place the rows vertically.
     */
    private int firstItem;
    /**
     * One flag per child of itemsLayout, true for blank filler rows; these are not returned to
     * itemPool.
     */
    private final List<Boolean> childIsEmpty = new ArrayList<Boolean>();
    /**
     * Adapter item views taken off the layout, handed back to the adapter as convert views on the
     * next rebuild.
     */
    private final List<View> itemPool = new ArrayList<View>();

    private Paint linePaint;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    /**
     * onChanged keeps the cached views and height; onInvalidated drops them so every row is
     * fetched again.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the old Y minus the new Y, so it is negated to give the
                // downward-positive delta that doScroll expects.
                startScrolling();
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                // lastScrollY is reset because the fling starts its Y at 0; computeScroll turns
                // the Scroller's positions into per-frame deltas.
                justifying = false;
                lastScrollY = 0;
                // Bounds of nearly plus and minus Integer.MAX_VALUE leave the fling unclamped;
                // doScroll applies the item limits.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postInvalidateOnAnimation();
                return true;
            }
        });
        // With long press on, a finger held still before dragging would stop the detector from
        // reporting scroll events.
        gestureDetector.setIsLongpressEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#d8d8d8"));
        // At least 1 px, otherwise one dp in px.
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        // White fading to transparent; drawn over the top and bottom rows, these shadows fade the
        // items out toward the edges.
        int[] shadowColors = new int[]{0xEEFFFFFF, 0xAAFFFFFF, 0x00FFFFFF};
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
    }

    // ---------------------------------------------------------------- settings

    public int getVisibleItems() {
        return visibleItems;
    }

    /**
     * Number of items the wheel is tall enough to show; odd numbers keep the current one in the
     * middle.
     */
    public void setVisibleItems(int count) {
        // Caches stay, since only the number of rows built and the measured height change.
        visibleItems = count > 0 ? count : DEF_VISIBLE_ITEMS;
        invalidateWheel(false);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Sets the items. A current item beyond the new count (e.g. day 31 when the month has 30) is
     * moved into the new range.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        // Detach from the old adapter so its later changes no longer redraw this wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = adapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
            int count = viewAdapter.getItemsCount();
            if (count > 0) {
                if (isCyclic) {
                    // Cyclic wheels wrap, so with 30 items a current item of 30 becomes 0.
                    currentItem = ((currentItem % count) + count) % count;
                } else {
                    // Non-cyclic wheels clamp instead, so with 30 items a current item of 30
                    // becomes 29.
                    currentItem = Math.max(0, Math.min(currentItem, count - 1));
                }
            }
        }
        scrollingOffset = 0;
        // Caches are cleared because the pooled views came from the previous adapter.
        invalidateWheel(true);
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidateWheel(false);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        // DateChoosePopu adds the same listener again each time it rebuilds an adapter.
        if (!scrollingListeners.contains(listener)) {
            scrollingListeners.add(listener);
        }
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Iterates over a copy so a listener may add or remove listeners during its callback; the
        // other notify methods do the same.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }

    // ---------------------------------------------------------------- current item

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item, at once or by scrolling to it. Without items there is nothing
     * to choose, so the call is ignored (a wheel filled later starts at its first item).
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // On a cyclic wheel an out-of-range index wraps, e.g. index 12 of 10 items becomes 2.
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated) {
            int itemsToScroll = index - currentItem;
            if (isCyclic) {
                // This is the distance the other way round the cycle. E.g. with 10 items, current
                // 1 and target 8, the direct way is +7 and the other way is 3. The wheel therefore
                // scrolls -3, passing 0 and 9.
                int other = count + Math.min(index, currentItem) - Math.max(index, currentItem);
                if (other < Math.abs(itemsToScroll)) {
                    itemsToScroll = itemsToScroll < 0 ? other : -other;
                }
            }
            // Change listeners hear of each item passed as doScroll moves through them.
            scroll(itemsToScroll);
        } else {
            // Any partial drag is dropped so the new item sits exactly on the centre line.
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    private void scroll(int itemsToScroll) {
        startScrolling();
        justifying = false;
        lastScrollY = 0;
        // Stops any running fling or snap so its remaining movement is not added to this one.
        scroller.forceFinished(true);
        // Negative pixels move towards later items. Subtracting scrollingOffset also removes the
        // current partial shift, e.g. 2 items of 40 px with an offset of 10 gives -90.
        scroller.startScroll(0, 0, 0, -itemsToScroll * getItemHeight() - scrollingOffset, SCROLL_DURATION);
        postInvalidateOnAnimation();
    }

    public void invalidateWheel(boolean clearCaches) {
        // Dropping the pool, the rows and the cached height makes the next measure rebuild
        // everything from the adapter.
        if (clearCaches) {
            itemPool.clear();
            itemsLayout.removeAllViews();
            childIsEmpty.clear();
            itemHeight = 0;
        }
        requestLayout();
        invalidate();
    }

    // ---------------------------------------------------------------- scrolling

    private void startScrolling() {
        // Only the first step of a scroll notifies; later drag or fling steps pass through.
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    private void finishScrolling() {
        // Cleared here as well, since a scroll can end without a snap.
        justifying = false;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
        invalidate();
    }

    /**
     * Scrolls to the nearest item, then ends the scroll.
     */
    private void justify() {
        // An offset of 15 px snaps by -15 px over half the scroll duration. With no offset or no
        // known row height, the scroll ends at once.
        if (scrollingOffset != 0 && getItemHeight() > 0) {
            justifying = true;
            lastScrollY = 0;
            scroller.forceFinished(true);
            scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION / 2);
            postInvalidateOnAnimation();
        } else {
            finishScrolling();
        }
    }

    /**
     * Moves the items by delta pixels (positive = downwards, towards earlier items), changing the
     * current item each time one passes the centre line.
     */
    private void doScroll(int delta) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        int height = getItemHeight();
        // Without items or a row height nothing can move.
        if (count == 0 || height == 0) {
            return;
        }
        scrollingOffset += delta;
        // Whole rows passed, rounded to the nearest: with 40 px rows an offset of 65 gives 1 and a
        // rest of 25. Since 25 is more than 20, that makes 2 rows.
        int passed = scrollingOffset / height;
        int rest = scrollingOffset % height;
        if (Math.abs(rest) > height / 2) {
            passed += rest > 0 ? 1 : -1;
        }
        // Rows moving downward (positive offset) bring earlier items to the centre, hence the
        // subtraction.
        int pos = currentItem - passed;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            // At an end of a non-cyclic wheel only the rows that exist count as passed; the
            // surplus stays in the offset and is clamped below.
            passed = currentItem;
            pos = 0;
        } else if (pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
        }
        // Saved because setCurrentItem(pos, false) resets scrollingOffset to 0.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos, false);
        } else {
            invalidate();
        }
        // Keeps the rows where the finger put them after currentItem moved, e.g. 65 px with 2 rows
        // of 40 passed leaves -15.
        scrollingOffset = offset - passed * height;
        if (!isCyclic) {
            // Past either end the wheel gives at most one item's height, then settles back.
            scrollingOffset = Math.max(-height, Math.min(height, scrollingOffset));
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each frame while the Scroller is active; otherwise it returns at once.
        if (!scroller.computeScrollOffset()) {
            return;
        }
        int currY = scroller.getCurrY();
        // The Scroller gives a total from 0, so the step is the difference from the last frame.
        int delta = currY - lastScrollY;
        lastScrollY = currY;
        if (delta != 0) {
            doScroll(delta);
        }
        if (scroller.isFinished()) {
            // A finished snap ends the scroll; a finished fling or item scroll is followed by a
            // snap to the nearest row.
            if (justifying) {
                scrollingOffset = 0;
                finishScrolling();
            } else {
                justify();
            }
        } else {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are still consumed when the wheel is disabled or empty, so they go no further.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch catches the wheel: any fling or snap stops where it is, and the lift
                // later snaps it to a row.
                scroller.forceFinished(true);
                justifying = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over vertical drags.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isScrollingPerformed && getItemHeight() > 0) {
                    // Tap position relative to the centre, rounded to whole rows. With 40 px rows
                    // in a 200 px view, y = 150 gives 50 px, and (50 + 20) / 40 = 1 row below.
                    int distance = (int) event.getY() - getHeight() / 2;
                    int items = (distance + (distance > 0 ? getItemHeight() / 2 : -getItemHeight() / 2)) / getItemHeight();
                    int index = currentItem + items;
                    // Taps on the centre row, or on blank rows beyond a non-cyclic end, fall
                    // through to the gesture detector.
                    if (items != 0 && (isCyclic || (index >= 0 && index < viewAdapter.getItemsCount()))) {
                        int count = viewAdapter.getItemsCount();
                        int item = ((index % count) + count) % count;
                        notifyClickListenersAboutClick(item);
                        // Returning here keeps the lift from the detector, so no snap starts on
                        // top of this scroll.
                        setCurrentItem(item, true);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        // A lift the detector does not report as handled, such as the end of a drag without a
        // fling, snaps to the nearest row.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    // ---------------------------------------------------------------- measuring and drawing

    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
            return itemHeight;
        }
        // Before any row is measured, the view height is split evenly, e.g. 250 px over 5 rows
        // gives 50. This estimate is not cached.
        return getHeight() / visibleItems;
    }

    /**
     * Fills the items layout with the views of the items from one above to one below the visible
     * ones (blank views where a non-cyclic wheel has no item).
     */
    private void rebuildItems() {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        int height = getItemHeight();
        // Each full row of offset adds one more row above and below, so a large shift leaves no
        // gap.
        int extra = height > 0 ? Math.abs(scrollingOffset) / height : 0;
        // With 5 visible rows, current item 10 and no offset, rows 7 to 13 are built. That is one
        // spare above and below the visible 8 to 12, with item 10 in the middle.
        firstItem = currentItem - visibleItems / 2 - 1 - extra;
        int itemsCount = visibleItems + 2 + 2 * extra;

        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            // Blank rows are not pooled, so the adapter only gets views back as convert views
            // after they were used for items.
            if (!childIsEmpty.get(i)) {
                itemPool.add(itemsLayout.getChildAt(i));
            }
        }
        itemsLayout.removeAllViews();
        childIsEmpty.clear();
        for (int i = firstItem; i < firstItem + itemsCount; i++) {
            View view = null;
            boolean empty = true;
            if (count > 0 && (isCyclic || (i >= 0 && i < count))) {
                // Wraps positions outside the range for cyclic wheels, e.g. -1 of 10 items is 9.
                int index = ((i % count) + count) % count;
                View convert = itemPool.isEmpty() ? null : itemPool.remove(itemPool.size() - 1);
                view = viewAdapter.getItem(index, convert, itemsLayout);
                empty = false;
            } else if (viewAdapter != null) {
                view = viewAdapter.getEmptyItem(null, itemsLayout);
            }
            if (view == null) {
                // Fallback blank row, kept one row tall so the items around it stay in place.
                view = new View(getContext());
                view.setMinimumHeight(height);
            }
            // A view can have only one parent, so it is detached before being added here.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            childIsEmpty.add(empty);
        }
    }

    private void layoutItems(int width) {
        // Width is fixed to the view minus the padding and height is unbounded, so each row takes
        // its natural height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * PADDING), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, Math.max(0, width - 2 * PADDING), itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        rebuildItems();
        // An unconstrained first pass gives the widest row, used for a wrap-content width.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = itemsLayout.getMeasuredWidth() + 2 * PADDING;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = Math.max(width, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        // Rows are measured again at the final width before the row height is read from the first
        // row.
        layoutItems(width);
        if (itemsLayout.getChildCount() > 0) {
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
        // The natural height fits visibleItems rows, e.g. 5 rows of 40 px gives 200.
        int height = Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            // Rows are rebuilt every frame because currentItem and scrollingOffset change while
            // scrolling.
            rebuildItems();
            layoutItems(getWidth());
            int height = getItemHeight();
            // Places the current row on the centre. With a 200 px view, 40 px rows and firstItem
            // three above, top = 100 - 20 - 120 = -40. The spare row then sits just above the top
            // edge and the current row spans 80 to 120.
            int top = getHeight() / 2 - height / 2 + (firstItem - currentItem) * height + scrollingOffset;
            canvas.save();
            canvas.translate(PADDING, top);
            itemsLayout.draw(canvas);
            canvas.restore();

            // Lines above and below the centre item.
            float lineTop = getHeight() / 2f - height / 2f;
            float lineBottom = getHeight() / 2f + height / 2f;
            canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
            canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);

            // Each shadow covers one and a half rows from its edge and is drawn over the items.
            int shadowHeight = (int) (height * 1.5f);
            topShadow.setBounds(0, 0, getWidth(), shadowHeight);
            topShadow.draw(canvas);
            bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
            bottomShadow.draw(canvas);
        }
    }
}
