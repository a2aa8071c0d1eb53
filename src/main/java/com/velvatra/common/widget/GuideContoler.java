/*
 * Lays guide pages over an activity. init inflates a full-screen layout and adds it as the last
 * child of the activity's content frame, so it draws above the views already there. It then fills
 * a ViewPager with the caller's page views and builds one tappable dot per page. mPages is shared
 * by the adapter, the dot builder and selectDot. The page count, the dot count and the last-page
 * test therefore all come from that one list.
 */
package com.velvatra.common.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide pages shown on first launch. init lays a full-screen pager with the given pages over the
 * activity's content, with one indicator dot per page. The dots follow the current page and are
 * hidden on the last page, whose own button leads on.
 */
public class GuideContoler {

    private final Activity mActivity;
    private ViewPager mViewPager;
    private LinearLayout mIndicator;
    /**
     * Holds copies of the references given to init, so later changes to the caller's list do not
     * reach the pager.
     */
    private final List<View> mPages = new ArrayList<View>();
    private final List<ImageView> mDots = new ArrayList<ImageView>();

    public GuideContoler(Activity activity) {
        this.mActivity = activity;
    }

    public void init(List<View> views) {
        // A null list leaves zero pages, which means no dots and an empty pager.
        mPages.clear();
        if (views != null) {
            mPages.addAll(views);
        }
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Inflated with the content frame as parent but not attached, so the layout params in the
        // XML resolve; addView then attaches it full size.
        View root = LayoutInflater.from(mActivity).inflate(R.layout.layout_guide_contoler, content, false);
        content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager = (ViewPager) root.findViewById(R.id.guide_viewpager);
        mIndicator = (LinearLayout) root.findViewById(R.id.guide_indicator);

        // Dots are built before selectDot(0) runs, because selectDot colours entries of mDots.
        initDots();
        mViewPager.setAdapter(new GuidePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        selectDot(0);
    }

    private void initDots() {
        mIndicator.removeAllViews();
        mDots.clear();
        // 8 dp in pixels. At density 2.0 each dot is 16 px wide with 8 px margins on each side, so
        // neighbouring dots are 16 px apart.
        int size = (int) (8 * mActivity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPages.size(); i++) {
            ImageView dot = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            // This final copy of i lets each dot's click open its own page.
            final int index = i;
            dot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            mIndicator.addView(dot, params);
            mDots.add(dot);
        }
    }

    /**
     * position is a page index. With a single page, position 0 is also the last, so the dots are
     * hidden from the start. With three pages, the dots are hidden only at position 2.
     */
    private void selectDot(int position) {
        for (int i = 0; i < mDots.size(); i++) {
            mDots.get(i).setImageResource(i == position ? R.drawable.guide_dot_selected : R.drawable.guide_dot_normal);
        }
        // The last page carries its own button, so the dots give way there.
        mIndicator.setVisibility(position == mPages.size() - 1 ? View.GONE : View.VISIBLE);
    }

    private class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key, because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page view that already has another parent makes addView throw, so each view must
            // be free when its page is instantiated.
            View page = mPages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
