/*
 * Hosts a three-page pager with a bottom tab bar: the main, classify and my-study fragments. Page
 * titles come from a string array and are paired by index with getFragmentClass. setListener links
 * the two: a tab tap moves the pager, and each page change sets the title bar text and shows or
 * hides the search icon. The search icon opens NewVeduSearchActivity, and a new intent jumps
 * straight to the classify page.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.EaseBaseFragmentPagerAdapter;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.widget.viewpager.MainViewPager;
import com.velvatra.veducloud.diyview.VeduBottomTabWidget;
import com.velvatra.veducloud.main.ui.frgment.VeduCouldClassifyFragment;
import com.velvatra.veducloud.main.ui.frgment.VeduCouldMainFragment;
import com.velvatra.veducloud.main.ui.frgment.VeduCouldMyStudyFragment;
import com.zenvotra.veducloud.R;

public class NewVeduCloudActivity extends BaseTitleActivity implements VeduBottomTabWidget.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    protected EaseBaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
    private MainViewPager mViewPager;
    private VeduBottomTabWidget mBottomTabWidget;
    private int mIndex = 0;

    @Override
    public int centerLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Opens the search screen with KEY_LEAVE_ID "0" and an empty KEY_LEAVE_TYPE, both passed
        // as strings.
        skipToActivity(NewVeduSearchActivity.class, new String[]{"KEY_LEAVE_ID", "KEY_LEAVE_TYPE"},
                new String[]{"0", ""});
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRight();
        mViewPager = (MainViewPager) findViewById(R.id.viewPager);
        // With three pages, an off-screen limit of 2 keeps every fragment alive while any page is
        // shown.
        mViewPager.setOffscreenPageLimit(2);
        String[] titles = getResources().getStringArray(R.array.vedu_bottom_tab_labels);
        mBaseFragmentPagerAdapter = new EaseBaseFragmentPagerAdapter(
                getSupportFragmentManager(), getContext());
        Class<?>[] fragments = getFragmentClass();
        // The title array must have no more entries than getFragmentClass returns, or fragments[i]
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            Bundle args = new Bundle();
            // Each fragment receives its own tab label under UMENG_TAG.
            args.putString("UMENG_TAG", title);
            mBaseFragmentPagerAdapter.addTab(title, title, fragments[i], args);
        }
        mViewPager.setAdapter(mBaseFragmentPagerAdapter);
        mBottomTabWidget = (VeduBottomTabWidget) findViewById(R.id.bottom_tab);
        mViewPager.setCurrentItem(mIndex);
        mBottomTabWidget.setBackgroundResource(R.color.white);
    }

    public void showRight() {
        showRightImg();
        // Student clients get a different search icon drawable from all other client types.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            setRightImgResource(R.drawable.new_vudu_search_stu);
        } else {
            setRightImgResource(R.drawable.new_vudu_search);
        }
    }

    @Override
    public void initParams() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //从这里开始实现跳转
        mViewPager.setCurrentItem(1);
        // Page 1 is the classify fragment; the bottom bar is set by hand so it matches the jump.
        mBottomTabWidget.setTabsDisplay(1);
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        // Both listeners must be set, or tab taps would not move the pager and page changes would
        // not update the title bar.
        mViewPager.setOnPageChangeListener(this);
        mBottomTabWidget.setOnTabSelectedListener(this);
    }

    @Override
    public void onTabSelected(int index) {
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page 2 (my study) hides the search icon; pages 0 and 1 show it with their own titles.
     */
    @Override
    public void onPageSelected(int position) {
        mIndex = position;
        if (mIndex == 0) {
            setMiddleTxt("云端校园");
            showRight();
        } else if (mIndex == 2) {
            hideRight();
            setMiddleTxt("我的学习");
        } else {
            setMiddleTxt("全部课程分类");
            showRight();
        }
    }

    /**
     * The order here must match the order of the vedu_bottom_tab_labels array, since the two are
     * paired by index.
     */
    protected Class<?>[] getFragmentClass() {
        return new Class[]{VeduCouldMainFragment.class, VeduCouldClassifyFragment.class, VeduCouldMyStudyFragment.class};
    }
}
