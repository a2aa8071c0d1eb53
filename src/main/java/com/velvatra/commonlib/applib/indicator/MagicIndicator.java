/*
 * Hosts at most one CommonNavigator and forwards the three page callbacks to it; each forward does
 * nothing while no navigator is set.
 */
package com.velvatra.commonlib.applib.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;

/**
 * 标签栏的容器：放入一个 CommonNavigator，把 ViewPager 的页面事件转给它
 * (见 ViewPagerHelper.bind)。
 */
public class MagicIndicator extends FrameLayout {

    private CommonNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Setting the same navigator again does nothing. Otherwise the old one is removed, and a
     * navigator still attached elsewhere is detached first, since Android throws when adding a
     * view that already has a parent. Passing null leaves the container empty.
     */
    public void setNavigator(CommonNavigator navigator) {
        if (mNavigator == navigator) {
            return;
        }
        removeAllViews();
        mNavigator = navigator;
        if (navigator != null) {
            if (navigator.getParent() instanceof ViewGroup) {
                ((ViewGroup) navigator.getParent()).removeView(navigator);
            }
            addView(navigator, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Called by the listener that ViewPagerHelper.bind registers, in the order the ViewPager
     * reports its events.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) {
            mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mNavigator != null) {
            mNavigator.onPageScrollStateChanged(state);
        }
    }
}
