/*
 * Builds an endless banner carousel from a ViewPager fed by a SliderAdapter, with a
 * CircleIndicator laid over it in this RelativeLayout. With more than one slider, the adapter
 * reports LOOP copies of the real pages, and notifyAdaptor parks the pager in the middle copy so
 * the user can swipe a long way in either direction. Every pager position is folded back to a real
 * index with getRealPosition before it reaches the indicator. Auto-scroll is one Runnable reposted
 * on a main-thread Handler: the mAutoScroll flag decides whether it runs, and touch, attach and
 * detach cancel or repost it.
 */
package com.velvatra.commonlib.applib.adver.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.commonlib.applib.adver.indicator.CircleIndicator;
import com.velvatra.commonlib.applib.adver.indicator.PageIndicator;
import com.velvatra.commonlib.applib.adver.slideview.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环轮播：ViewPager 显示各 BaseSliderView 的页面，首尾相接；startAutoScroll 后每 4 秒
 * 翻一页，手指按住时暂停。底部的 CircleIndicator 显示当前页。
 */
public class InfiniteIndicatorLayout extends RelativeLayout {

    public enum IndicatorPosition {
        Center_Bottom, Right_Bottom, Left_Bottom, Center_Top
    }

    /**
     * Delay in milliseconds between automatic page turns, and also the pause after a finger is
     * lifted before turning resumes.
     */
    private static final long INTERVAL = 4000;
    /** 多页时适配器的总页数为真实页数的此倍数，从中间开始，两端都能一直滑 */
    private static final int LOOP = 200;

    private final ViewPager mViewPager;
    private final CircleIndicator mIndicator;
    private final SliderAdapter mAdapter = new SliderAdapter();
    /**
     * Bound to the main looper, so mScrollTask always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAutoScroll;
    /**
     * Advances one page and schedules itself again. It stops once mAutoScroll is cleared or fewer
     * than two sliders remain, and then only startAutoScroll or a reattach starts it again.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (mAutoScroll && mAdapter.getRealCount() > 1) {
                // Moves to current + 1 without wrapping. With 3 sliders the pager starts at 300 of
                // 600 pages, so it has 299 steps before the last page.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public InfiniteIndicatorLayout(Context context) {
        this(context, null);
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // Gives the pager, which is created in code, an id, because a view needs one for its state
        // to be saved.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.setAdapter(mAdapter);

        mIndicator = new CircleIndicator(context);
        // Converts 8dp to pixels with the screen density, e.g. 16px on a density-2 screen.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mIndicator.setPadding(padding, padding, padding, padding);
        addView(mIndicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Replaces the plain WRAP_CONTENT params just added with ones that carry the bottom-centre
        // placement rules.
        setIndicatorPosition(IndicatorPosition.Center_Bottom);
        mIndicator.setViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Pager positions run over all LOOP copies, and folding them keeps the indicator
                // within 0..real-1. For example, position 301 with 3 sliders becomes 1.
                int real = mAdapter.getRealPosition(position);
                mIndicator.onPageScrolled(real, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mIndicator.onPageSelected(mAdapter.getRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mIndicator.onPageScrollStateChanged(state);
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mAdapter.sliders.add(slider);
        notifyAdaptor();
    }

    public void removeAllSlider() {
        mAdapter.sliders.clear();
        notifyAdaptor();
    }

    /**
     * 页面列表变化后刷新，并回到第一页。
     */
    public void notifyAdaptor() {
        // The adapter is refreshed first so getCount matches the new list before the pager is
        // moved. getItemPosition returns POSITION_NONE, so every page view is rebuilt.
        mAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
        int real = mAdapter.getRealCount();
        if (real > 1) {
            // Lands on the first slider of the middle copy. With 3 sliders that is 3 * 100 = 300,
            // and 300 % 3 = 0.
            mViewPager.setCurrentItem(real * (LOOP / 2), false);
        } else {
            // With zero or one slider the adapter is not repeated, so page 0 is the only starting
            // point.
            mViewPager.setCurrentItem(0, false);
        }
        // Both branches land on real index 0, so the indicator is set to match directly.
        mIndicator.setCurrentItem(0);
    }

    public void setIndicatorPosition(IndicatorPosition position) {
        // A fresh LayoutParams on each call, so rules from an earlier position do not linger.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (position) {
            case Right_Bottom:
                lp.addRule(ALIGN_PARENT_BOTTOM);
                lp.addRule(ALIGN_PARENT_RIGHT);
                break;
            case Left_Bottom:
                lp.addRule(ALIGN_PARENT_BOTTOM);
                lp.addRule(ALIGN_PARENT_LEFT);
                break;
            case Center_Top:
                lp.addRule(ALIGN_PARENT_TOP);
                lp.addRule(CENTER_HORIZONTAL);
                break;
            // Center_Bottom ends up here.
            default:
                lp.addRule(ALIGN_PARENT_BOTTOM);
                lp.addRule(CENTER_HORIZONTAL);
                break;
        }
        mIndicator.setLayoutParams(lp);
    }

    public PageIndicator getPagerIndicator() {
        return mIndicator;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first keeps a single pending task, so repeated calls do not stack tasks and
        // speed up the paging.
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, INTERVAL);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A press cancels the pending turn, and a release or cancel restarts the full interval, so
        // the page never turns under the finger.
        if (mAutoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mScrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mScrollTask);
                mHandler.postDelayed(mScrollTask, INTERVAL);
            }
        }
        // Events still go on to the pager; this override only watches them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending task once the view is detached. mAutoScroll stays set, so
        // onAttachedToWindow can resume.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            mHandler.removeCallbacks(mScrollTask);
            mHandler.postDelayed(mScrollTask, INTERVAL);
        }
    }

    /**
     * 轮播的适配器：多于一页时按 LOOP 倍重复。
     */
    public static class SliderAdapter extends PagerAdapter {

        /**
         * The real pages in display order. The outer class edits this list directly and calls
         * notifyAdaptor afterwards.
         */
        private final List<BaseSliderView> sliders = new ArrayList<BaseSliderView>();

        public int getRealCount() {
            return sliders.size();
        }

        int getRealPosition(int position) {
            int real = getRealCount();
            // Returns 0 for an empty list instead of dividing by zero.
            return real == 0 ? 0 : position % real;
        }

        @Override
        public int getCount() {
            int real = getRealCount();
            // A single slider gives a count of 1, so a lone page cannot be swiped.
            return real > 1 ? real * LOOP : real;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Many pager positions map to the same slider view, so it is first removed from any
            // parent it still has, because a view can have only one parent.
            View view = sliders.get(getRealPosition(position)).getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
    }
}
