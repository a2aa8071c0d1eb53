/*
 * Contract for an indicator that follows ViewPager page changes: it is bound to a pager,
 * optionally at a starting page, and refreshed when data changes.
 */
package com.velvatra.commonlib.applib.adver.indicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    enum IndicatorType {DEFAULT, ANIM_LINE, ANIM_CIRCLE}

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
