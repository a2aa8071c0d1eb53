/*
 * Extends ListView with a stretchable header and footer built in code. A drag at the top grows the
 * header container's height and a drag at the bottom grows the footer's bottom padding, each by
 * the finger travel divided by OFFSET_RADIO. On release the code decides whether to refresh or
 * load more, and a Scroller animates the stretch back through computeScroll, with mScrollBack
 * naming which part it resizes. mPullRefreshing, mPullLoading and mLoadedAllData gate new requests
 * and pick the footer text. The list is its own scroll listener so it can load at the bottom and
 * report offsets before forwarding events to the caller's listener.
 */
package com.velvatra.commonlib.applib.refreshxlistview.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.velvatra.common.nativepage.mainfrg.OnXListViesHeadOrFooterScrollListerner;

/**
 * 下拉刷新、上拉加载更多的 ListView。下拉头部超过其高度后松手触发 onRefresh；
 * 上拉底部超过 50dp 松手、点击底部或滑到底部时触发 onLoadMore。数据加载完后
 * 调用 stopRefresh / stopLoadMore 复位；setLoadedAllData(true) 后不再加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /**
     * Finger travel is divided by this: a 90 px drag stretches the header or footer by 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private final Scroller mScroller;
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;
    private OnXListViesHeadOrFooterScrollListerner mHeadOrFooterListener;

    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContainer;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private ProgressBar mHeaderProgress;
    /**
     * 60 dp: the pull needed to refresh, and the height the header keeps while refreshing.
     */
    private int mHeaderContentHeight;

    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private TextView mFooterHint;
    private ProgressBar mFooterProgress;
    /**
     * Current footer stretch, applied as bottom padding; a release above mPullLoadDelta loads
     * more.
     */
    private int mFooterBottomMargin;

    /**
     * -1 means there is no previous raw Y yet.
     */
    private float mLastY = -1;
    /**
     * Which part the running Scroller animation resizes, header or footer.
     */
    private int mScrollBack;
    /**
     * Item count from the last onScroll, header and footer rows included.
     */
    private int mTotalItemCount;
    private final int mPullLoadDelta;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    private boolean mLoadedAllData = false;
    private boolean mIsFooterReady = false;
    private boolean mIsHeadScoller = true;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mPullLoadDelta = dp(50);
        // setOnScrollListener is overridden to only store the caller's listener, so the base class
        // is handed this object directly.
        super.setOnScrollListener(this);
        initHeader(context);
        initFooter(context);
        // Not selectable; added in the constructor, so it is the first header, at position 0.
        addHeaderView(mHeaderView, null, false);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initHeader(Context context) {
        // 外层随内层容器的高度；内层容器的高度即头部露出的高度，内容贴底
        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderContentHeight = dp(60);
        mHeaderContainer.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mHeaderContentHeight));

        mHeaderProgress = new ProgressBar(context);
        // INVISIBLE rather than GONE, so showing it later does not shift the text.
        mHeaderProgress.setVisibility(View.INVISIBLE);
        mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams textsLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textsLp.leftMargin = dp(10);
        mHeaderContent.addView(texts, textsLp);

        mHeaderHint = newText(context, 14);
        mHeaderHint.setText("下拉刷新");
        texts.addView(mHeaderHint);
        mHeaderTime = newText(context, 12);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderTime);
    }

    private void initFooter(Context context) {
        // 外层随内容收缩：内容 GONE 时底部高度为 0
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setMinimumHeight(dp(48));
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterProgress = new ProgressBar(context);
        mFooterProgress.setVisibility(View.GONE);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mFooterHint = newText(context, 14);
        mFooterHint.setPadding(dp(8), 0, 0, 0);
        mFooterContent.addView(mFooterHint);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Loading is off by default, so the footer content starts hidden.
        updateFooterState();
    }

    private TextView newText(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.parseColor("#999999"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，且要在 setAdapter 之前加，它才在最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    public void setOnHeadOrFooterScrollListener(OnXListViesHeadOrFooterScrollListerner l) {
        mHeadOrFooterListener = l;
    }

    /**
     * false 时在顶部下拉不拉出刷新头部，而是告诉 OnHeadOrFooterScrollListener 已到顶部，
     * 由外层滚动容器接手。
     */
    public void setmIsHeadScoller(boolean isHeadScoller) {
        mIsHeadScoller = isHeadScoller;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the content's space; turning refresh off also drops any refresh state
        // and collapses the header.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (!enable) {
            mPullRefreshing = false;
            setHeaderVisibleHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            mPullLoading = false;
        }
        updateFooterState();
    }

    /**
     * true 时底部显示"已加载全部"，不再触发加载更多。
     */
    public void setLoadedAllData(boolean loadedAllData) {
        mLoadedAllData = loadedAllData;
        if (loadedAllData) {
            mPullLoading = false;
        }
        updateFooterState();
    }

    public void setRefreshTime(String time) {
        // Reveals the time line, which stays hidden until the first call.
        mHeaderTime.setText("最后更新：" + time);
        mHeaderTime.setVisibility(View.VISIBLE);
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderProgress.setVisibility(View.INVISIBLE);
            mHeaderHint.setText("下拉刷新");
            // mPullRefreshing is already false, so the header animates back to 0.
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
        }
        // Drops any footer stretch at once, without animation.
        setFooterBottomMargin(0);
        updateFooterState();
    }

    private void updateFooterState() {
        // Text precedence: disabled hides the content and leaves the footer 0 tall, then all
        // loaded, then loading, then the idle hint chosen by how far the footer is stretched.
        if (!mEnablePullLoad) {
            mFooterHint.setText("");
            mFooterProgress.setVisibility(View.GONE);
            mFooterContent.setVisibility(View.GONE);
            return;
        }
        mFooterContent.setVisibility(View.VISIBLE);
        if (mLoadedAllData) {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText("已加载全部");
        } else if (mPullLoading) {
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterHint.setText("正在加载...");
        } else {
            mFooterProgress.setVisibility(View.GONE);
            mFooterHint.setText(mFooterBottomMargin > mPullLoadDelta ? "松开载入更多" : "查看更多");
        }
    }

    private boolean canLoadMore() {
        // One request at a time: no load while loading or refreshing, or after all data is in.
        return mEnablePullLoad && !mLoadedAllData && !mPullLoading && !mPullRefreshing;
    }

    private void startLoadMore() {
        if (!canLoadMore()) {
            return;
        }
        mPullLoading = true;
        updateFooterState();
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderProgress.setVisibility(View.VISIBLE);
        // The progress bar and this hint stay until stopRefresh.
        mHeaderHint.setText("正在刷新...");
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private int getHeaderVisibleHeight() {
        // The container's layout height is the visible header height.
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        // Never below 0, so pushing up past closed leaves the header at 0.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!mPullRefreshing) {
            mHeaderHint.setText(getHeaderVisibleHeight() > mHeaderContentHeight ? "松开刷新数据" : "下拉刷新");
        }
        // Keeps the list at its top so the growing header stays in view.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // With a content height of 90 px: refreshing at 150 animates to 90, not refreshing
        // animates to 0, and refreshing at 70 stays where it is.
        if (height == 0 || (mPullRefreshing && height <= mHeaderContentHeight)) {
            return;
        }
        int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        // invalidate leads to a draw, which calls computeScroll to apply each step.
        invalidate();
    }

    private void setFooterBottomMargin(int margin) {
        mFooterBottomMargin = Math.max(0, margin);
        mFooterView.setPadding(0, 0, 0, mFooterBottomMargin);
    }

    private void updateFooterHeight(float delta) {
        setFooterBottomMargin(mFooterBottomMargin + (int) delta);
        // The text is refreshed only when a load could start.
        if (canLoadMore()) {
            updateFooterState();
        }
    }

    private void resetFooterHeight() {
        if (mFooterBottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            mScroller.startScroll(0, mFooterBottomMargin, 0, -mFooterBottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the down was missed, tracking starts from this event.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw Y is in screen coordinates; the delta is measured from the previous event.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top, with the header already open or the finger moving down.
                if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // With mIsHeadScoller false the header never stretches; downward moves report
                    // offset 0 and ListView handles the event as usual.
                    if (!mIsHeadScoller) {
                        if (deltaY > 0 && mHeadOrFooterListener != null) {
                            mHeadOrFooterListener.onFrgScrolled(0);
                        }
                    } else if (mEnablePullRefresh) {
                        updateHeaderHeight(deltaY / OFFSET_RADIO);
                        // Consumed, so ListView does not also scroll while the header stretches.
                        return true;
                    }
                } else if (getLastVisiblePosition() == mTotalItemCount - 1
                        && (mFooterBottomMargin > 0 || deltaY < 0) && mEnablePullLoad && mIsFooterReady) {
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the drag.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
                    // Refresh starts only when released past the content height and not already
                    // refreshing; either way the header then animates to its resting height.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderContentHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                if (mFooterBottomMargin > 0) {
                    // Past 50 dp the release tries to load, subject to canLoadMore, and then the
                    // footer animates back to 0.
                    if (mFooterBottomMargin > mPullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // True while the Scroller runs; each step sets the height or padding, and postInvalidate
        // asks for the next frame.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
                // The hint follows the footer as it shrinks.
                updateFooterState();
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在最底部时自动加载更多
        if (scrollState == SCROLL_STATE_IDLE && mTotalItemCount > 0
                && getLastVisiblePosition() == mTotalItemCount - 1 && getAdapter() != null
                && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            // This needs the last row in view and at least one adapter row besides header and
            // footer, so an empty list does not load.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Saved for the bottom checks in onTouchEvent and onScrollStateChanged.
        mTotalItemCount = totalItemCount;
        if (mHeadOrFooterListener != null && visibleItemCount > 0) {
            View first = getChildAt(0);
            // Offset estimated as if every row were as tall as the first visible one: first item
            // 3, height 100, top -40 gives 340.
            int offset = first == null ? 0 : firstVisibleItem * first.getHeight() - first.getTop();
            mHeadOrFooterListener.onFrgScrolled(offset);
        }
        if (mScrollListener != null) {
            // The caller's listener gets each event after the list's own handling.
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
