/*
 * Hosts three fragment pages in a MainViewPager under a title bar and keeps the pager and the
 * title in step. onCenterViewCreated fills the pager adapter with the vedu_bottom_tab_labels
 * names, paired by position with the classes from getFragmentClass. setListener links the
 * DgBottomTabWidget's tab clicks to setCurrentItem. Each page change then runs onPageSelected,
 * which stores the position in mIndex and sets the title text, top view and right image for that
 * page.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.EaseBaseFragmentPagerAdapter;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.widget.viewpager.MainViewPager;
import com.zenvotra.estudent.R;

public class DgHomeActivity extends BaseTitleActivity implements DgBottomTabWidget.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    protected EaseBaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
    private MainViewPager mViewPager;
    private DgBottomTabWidget mBottomTabWidget;
    /**
     * The page shown when the center view is created; onPageSelected keeps it equal to the current
     * page.
     */
    private int mIndex = 0;

    @Override
    public void leftClick(View v) {
        this.finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_dg_main_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View center) {
        setMiddleTxt("实习签到");

        showTopView(true);
        hideRight();
        mViewPager = (MainViewPager) findViewById(R.id.viewPager);
        // Keeps two pages on each side alive, so with three pages none is destroyed while
        // switching.
        mViewPager.setOffscreenPageLimit(2);
        String[] tabNames = getResources().getStringArray(R.array.vedu_bottom_tab_labels);
        mBaseFragmentPagerAdapter = new EaseBaseFragmentPagerAdapter(getSupportFragmentManager(), getContext());
        Class[] fragmentClazz = getFragmentClass();
        // Names are paired with fragment classes by position, so the label array must not have
        // more entries than getFragmentClass returns.
        for (int i = 0, j = tabNames.length; i < j; i++) {
            String name = tabNames[i];
            Bundle args = new Bundle();
            // Each page's fragment receives its tab name under the UMENG_TAG key.
            args.putString("UMENG_TAG", name);
            mBaseFragmentPagerAdapter.addTab(name, name, fragmentClazz[i], args);
        }
        mViewPager.setAdapter(mBaseFragmentPagerAdapter);

        mBottomTabWidget = (DgBottomTabWidget) findViewById(R.id.bottom_tab);

        mViewPager.setCurrentItem(mIndex);
        mBottomTabWidget.setBackgroundResource(R.color.white);
    }

    @Override
    public void setListener() {
        // Page changes drive the title bar and tab clicks drive the pager; page changes do not
        // update the bottom tab highlight here.
        mViewPager.setOnPageChangeListener(this);
        mBottomTabWidget.setOnTabSelectedListener(this);
    }

    @Override
    public void initParams() {
        hideRight();
    }

    @Override
    public void setData() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Switches to page 1 and highlights tab 1 directly, because setCurrentItem alone reaches
        // onPageSelected, which does not touch the bottom bar.
        mViewPager.setCurrentItem(1);
        mBottomTabWidget.setTabsDisplay(1);
    }

    public void showRight(){
        showRightImg();
    }

    @Override
    public void onTabSelected(int pos) {
        // pos is the value already shifted by DgBottomTabWidget and is used directly as the page
        // index.
        mViewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mIndex = position;
        // Any position other than 0 and 2 shows the right image and hides the top view; with three
        // pages that applies only to page 1.
        if (mIndex == 0) {
            setMiddleTxt("实习签到");
            showTopView(true);
            hideRight();
        } else if (mIndex == 2) {
            setMiddleTxt("我的");
            showTopView(true);
            hideRight();
        } else {
            showRight();
            setMiddleTxt("我的学习");
            showTopView(false);
        }

    }

    protected Class[] getFragmentClass() {
        // The order must match the tab label order, since onCenterViewCreated pairs labels and
        // classes by index.
        return new Class[]{DgSginFragment.class,DgLogFragment.class, DgMyFragment.class};
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
