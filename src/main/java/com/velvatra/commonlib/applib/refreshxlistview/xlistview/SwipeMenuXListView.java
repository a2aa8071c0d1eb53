/*
 * Adds a swipe-to-reveal menu to each row of the pull-to-refresh list. setAdapter wraps the
 * caller's adapter in SwipeAdapter, which puts each row view inside a SwipeRow whose menu the
 * SwipeMenuCreator fills. Touch handling classifies each gesture as a swipe or a vertical scroll,
 * scrolls the touched SwipeRow sideways by up to its menu width, and snaps it open or shut on
 * release. The list tracks the touched row and the single open row, and closes the open one when a
 * down lands elsewhere. A menu button click closes its row before OnMenuItemClickListener is
 * called.
 */
package com.velvatra.commonlib.applib.refreshxlistview.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenu;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenuCreator;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenuItem;

/**
 * 带侧滑菜单的 XListView：设置 SwipeMenuCreator 后，向左滑动一行露出它的菜单，
 * 点击菜单按钮回调 OnMenuItemClickListener(数据位置, 菜单, 按钮序号)。
 */
public class SwipeMenuXListView extends XListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private boolean mInScrollView;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * One of the TOUCH_ constants for the current gesture; each down resets it, and a swipe also
     * ends on up or cancel.
     */
    private int mTouchState;
    /**
     * Row under the finger at down, or null for header, footer and empty space, which are not
     * SwipeRows; no swipe happens without it.
     */
    private SwipeRow mTouchRow;
    /**
     * The one row left open after a swipe; cleared whenever that row is closed or recycled.
     */
    private SwipeRow mOpenRow;
    /**
     * Touched row's scroll offset at down, so dragging an open row continues from its open
     * position.
     */
    private int mStartScrollX;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_VERTICAL = 2;

    public SwipeMenuXListView(Context context) {
        this(context, null);
    }

    public SwipeMenuXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * 放在 ScrollView 中时为 true：列表按全部内容的高度测量，不再自己滚动。
     */
    public void setInScrollView(boolean inScrollView) {
        mInScrollView = inScrollView;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mInScrollView) {
            // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by two
            // to stay in range; with AT_MOST the list measures its rows up to that bound, so its
            // height covers all of them.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
    }

    /** 收起已打开的菜单 */
    public void closeMenu() {
        if (mOpenRow != null) {
            mOpenRow.smoothScrollTo(0);
            mOpenRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenuCreator == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_NONE;
                // pointToPosition gives an adapter position, or -1 off any row; subtracting the
                // first visible position turns it into a child index, and getChildAt returns null
                // for an index out of range.
                View child = getChildAt(pointToPosition((int) ev.getX(), (int) ev.getY()) - getFirstVisiblePosition());
                mTouchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
                // A down on another row or on empty space closes the open menu; a down on the open
                // row keeps it so it can be dragged shut.
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    closeMenu();
                }
                mStartScrollX = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only rows with a non-empty menu can swipe, and only before the gesture has been
                // classified.
                if (mTouchState == TOUCH_NONE && mTouchRow != null && mTouchRow.getMenuWidth() > 0) {
                    float dx = Math.abs(ev.getX() - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    // The horizontal move must beat both the slop and the vertical move: with a
                    // slop of 16, dx 20 and dy 12 start a swipe, while dy 20 and dx 10 mark the
                    // gesture vertical.
                    if (dx > mTouchSlop && dx > dy) {
                        mTouchState = TOUCH_SWIPE;
                        // Stops ancestors such as a ScrollView from taking the gesture; returning
                        // true takes the rest of it from the row view, and later moves arrive in
                        // onTouchEvent.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    } else if (dy > mTouchSlop) {
                        mTouchState = TOUCH_VERTICAL;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMenuCreator == null || mTouchRow == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        // Same classification for gestures that never pass through onInterceptTouchEvent, as
        // happens when no row view took the down.
        if (action == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_NONE) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            if (dx > mTouchSlop && dx > dy && mTouchRow.getMenuWidth() > 0) {
                mTouchState = TOUCH_SWIPE;
                getParent().requestDisallowInterceptTouchEvent(true);
                // 取消列表项的按下状态与长按
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                // The obtained copy must be recycled once it has been handled.
                cancel.recycle();
            } else if (dy > mTouchSlop) {
                mTouchState = TOUCH_VERTICAL;
            }
        }
        if (mTouchState == TOUCH_SWIPE) {
            if (action == MotionEvent.ACTION_MOVE) {
                // Start offset plus leftward travel, clamped to 0 through the menu width: start 0,
                // down at x 300, finger now at 180 with a 180 px menu gives 120.
                int x = (int) (mStartScrollX + mDownX - ev.getX());
                mTouchRow.scrollTo(Math.max(0, Math.min(x, mTouchRow.getMenuWidth())), 0);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Snaps open past half the menu width: with a 180 px menu, 120 opens to 180 and 80
                // closes to 0.
                if (mTouchRow.getScrollX() > mTouchRow.getMenuWidth() / 2) {
                    mTouchRow.smoothScrollTo(mTouchRow.getMenuWidth());
                    mOpenRow = mTouchRow;
                } else {
                    mTouchRow.smoothScrollTo(0);
                    if (mOpenRow == mTouchRow) {
                        mOpenRow = null;
                    }
                }
                mTouchState = TOUCH_NONE;
            }
            // Swipe events are consumed here, so ListView does not scroll and XListView's pull
            // handling is skipped while the row moves.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Reads position and menu, then starts closing the row; the close animation is only posted, so
     * the listener runs while the row is still drawn open.
     */
    private void onMenuClick(SwipeRow row, int index) {
        int position = row.position;
        SwipeMenu menu = row.menu;
        row.smoothScrollTo(0);
        if (mOpenRow == row) {
            mOpenRow = null;
        }
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
        }
    }

    /**
     * 一行：内容在左，菜单紧贴其右；横向滚动露出菜单。
     */
    private class SwipeRow extends ViewGroup {

        /**
         * Row view from the wrapped adapter, kept at child index 0 ahead of the menu container
         * added in the constructor.
         */
        View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;

        SwipeRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView);
        }

        void setContent(View view) {
            if (content == view) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            // A view may have only one parent and addView throws if it already has one, so the
            // view is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, 0);
        }

        void setMenu(final SwipeMenu swipeMenu) {
            menu = swipeMenu;
            menuView.removeAllViews();
            // One TextView per item in menu order; the index is captured per button so a click
            // reports which one was pressed.
            for (int i = 0; i < swipeMenu.getMenuItems().size(); i++) {
                SwipeMenuItem item = swipeMenu.getMenuItem(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                if (item.getBackground() != null) {
                    button.setBackground(item.getBackground());
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuClick(SwipeRow.this, index);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Sum of item widths, which is the furthest the row can scroll; it is 0 with no menu or no
         * items, and that disables swiping.
         */
        int getMenuWidth() {
            int width = 0;
            if (menu != null) {
                for (SwipeMenuItem item : menu.getMenuItems()) {
                    width += item.getWidth();
                }
            }
            return width;
        }

        /**
         * Linear 200 ms animation that reposts itself until done: from 0 to 180, a run 100 ms in
         * scrolls to 90.
         */
        void smoothScrollTo(final int x) {
            final int from = getScrollX();
            final long start = System.currentTimeMillis();
            post(new Runnable() {
                @Override
                public void run() {
                    float t = Math.min(1f, (System.currentTimeMillis() - start) / 200f);
                    scrollTo((int) (from + (x - from) * t), 0);
                    if (t < 1f) {
                        post(this);
                    }
                }
            });
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (content != null) {
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                // Content keeps a fixed positive height from its layout params and otherwise takes
                // its natural height.
                int childHeightSpec = lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
                height = content.getMeasuredHeight();
            }
            // The menu is forced to the summed width and the content's height, so the buttons fill
            // the row's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            if (content != null) {
                content.layout(0, 0, width, content.getMeasuredHeight());
            }
            // The menu starts at the row's right edge: a 1080 px row with a 180 px menu places it
            // at 1080 to 1260, fully shown at scrollX 180.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }

    /**
     * 把每一行包进 SwipeRow 的适配器，数据与变化通知都来自原适配器。
     */
    private class SwipeAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        SwipeAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            View oldContent = null;
            // A recycled row is scrolled shut at once and stops being the open row, since it now
            // shows another item.
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                oldContent = row.content;
                row.scrollTo(0, 0);
                if (mOpenRow == row) {
                    mOpenRow = null;
                }
            } else {
                row = new SwipeRow(getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The old content goes back to the wrapped adapter as its convertView.
            row.setContent(mAdapter.getView(position, oldContent, row));
            row.position = position;
            int viewType = mAdapter.getItemViewType(position);
            // The menu is rebuilt only for a new row, for a changed view type, or when the menu is
            // empty and a creator is now set; otherwise the row keeps its buttons.
            if (row.menu == null || row.menu.getViewType() != viewType
                    || (row.menu.getMenuItems().isEmpty() && mMenuCreator != null)) {
                SwipeMenu menu = new SwipeMenu(getContext(), viewType);
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row.setMenu(menu);
            }
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches
            // the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Types and their count come from the wrapped adapter, so a recycled row is offered
            // only to items of the same type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
