/*
 * Static helper with no instances; bind registers one page-change listener that relays every
 * ViewPager event unchanged to a MagicIndicator.
 */
package com.velvatra.commonlib.applib.indicator;

import androidx.viewpager.widget.ViewPager;

/**
 * 让 MagicIndicator 跟随 ViewPager 的页面切换。
 */
public class ViewPagerHelper {

    private ViewPagerHelper() {
    }

    /**
     * Each call adds another listener and none is removed here, so binding the same pair twice
     * forwards every event twice.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
    }
}
