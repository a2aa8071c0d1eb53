/*
 * Shows a screen with two swipeable tabs, an alumni-circle fragment and a headlines fragment,
 * chosen from the KEY_TITLE intent extra. Either of the two like titles picks a like-list fragment
 * for the first tab, and any other title picks a comments fragment. onCenterViewCreated builds the
 * tab strip first, which also fills mPageTitleList, then fills mFragmentList, hands both lists to
 * ViewPagerAdapter and gives the fragments arguments carrying the KEY_ID user id and the title.
 * The strip's look depends on whether the client type is TEACHER, and taps and swipes stay in step
 * through ViewPagerHelper.bind.
 */
package com.velvatra.common.nativepage.myfrg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.nativepage.myfrg.tabfrg.CommentsAlumniCircleFragment;
import com.velvatra.common.nativepage.myfrg.tabfrg.LikeAlumniCircleFragment;
import com.velvatra.common.nativepage.myfrg.tabfrg.LikeAndCommentsHeadLinesFragment;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.ViewPagerHelper;
import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.NoScrollViewPager;
import com.velvatra.commonlib.applib.indicator.diyview.ScaleTransitionPagerTitleView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;

public class NewLikeAndCommentsActivity extends BaseTitleActivity {

    private NoScrollViewPager mViewPager;
    private MagicIndicator magicIndicator;
    /**
     * Pages in tab order: index 0 is the alumni-circle fragment and index 1 the headlines
     * fragment, and the argument loop in onCenterViewCreated keys its bundle entries on those
     * indices.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Tab titles, filled only by initMagicIndicator and shared by reference with the navigator
     * adapter and ViewPagerAdapter, so its size sets the number of title views.
     */
    private ArrayList<String> mPageTitleList = new ArrayList<>();
    //        校园圈相关Fragmnt
    private CommentsAlumniCircleFragment commentsAlumniCircleFragment;
    private LikeAlumniCircleFragment likeAlumniCircleFragment;
    private LikeAndCommentsHeadLinesFragment likeHeadLinesFragment;
    /**
     * Stays null when the intent has no KEY_ID, and then null is what gets stored under the bundle
     * keys.
     */
    private String userId;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_new_view_zone_all_layout;
    }

    @Override
    public void leftClick(View v) {
        // The title bar's left button just closes the screen.
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View view) {
        hideRight();
        mViewPager = view.findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.tab_indicator);
        // Runs before the fragment list is filled, so the two titles are already in mPageTitleList
        // when ViewPagerAdapter receives it.
        initMagicIndicator();
        if (getIntent() != null) {
            if (getIntent().getStringExtra("KEY_ID") != null) {
                userId = getIntent().getStringExtra("KEY_ID");
            }
            // Either of the two like titles selects LikeAlumniCircleFragment, and every other
            // title selects CommentsAlumniCircleFragment. The headlines tab is the same class in
            // both cases, and only the type argument set below differs.
            if (getIntent().getStringExtra("KEY_TITLE").equals("我的点赞") || getIntent().getStringExtra("KEY_TITLE").equals("我点赞的")) {
                //                创建校友圈Fragment
                likeAlumniCircleFragment = new LikeAlumniCircleFragment();
                //                     创建职教头条Fragment
                likeHeadLinesFragment = new LikeAndCommentsHeadLinesFragment();
                mFragmentList.add(likeAlumniCircleFragment);
                mFragmentList.add(likeHeadLinesFragment);
            } else {
                //                创建校友圈Fragment
                commentsAlumniCircleFragment = new CommentsAlumniCircleFragment();
                //                     创建职教头条Fragment
                likeHeadLinesFragment = new LikeAndCommentsHeadLinesFragment();
                mFragmentList.add(commentsAlumniCircleFragment);
                mFragmentList.add(likeHeadLinesFragment);
            }
        }
        // viewpager加载adapter
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList, mPageTitleList));
        // One Bundle instance is passed to every fragment. Index 0 gets the user id under xyq_key,
        // index 1 gets it under tjzt_key, and each gets the raw KEY_TITLE under type.
        if (mFragmentList != null && mFragmentList.size() > 0) {
            Bundle bundle = new Bundle();
            for (int i = 0; i < mFragmentList.size(); i++) {
                if (i == 0) {
                    bundle.putString("xyq_key", userId);
                } else if (i == 1) {
                    bundle.putString("tjzt_key", userId);
                }
                bundle.putString("type", getIntent().getStringExtra("KEY_TITLE"));
                mFragmentList.get(i).setArguments(bundle);
            }
        }
    }


    /**
     * 初始化指定器
     */
    private void initMagicIndicator() {
//        指定添加标题
        mPageTitleList.add("校友圈");
        mPageTitleList.add("职教头条");
        //获取手机屏幕的高度和宽度，这里获取到的是像素值
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the current display size in pixels; only the width is used, to size the
        // non-teacher titles.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取屏幕宽度
        int widthPixels = dm.widthPixels;
        //把获取到的宽度像素值转换dp值，不然不同手机的像素不一样
        int screenWidthDp = UIUtil.px2dip(getContext(), widthPixels);

        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // One title view is built per entry in mPageTitleList, so the strip always shows
                // exactly the two titles added above.
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView;
                // Teachers get scaling titles at size 25 with the same normal and selected colour.
                // Other clients get colour-flipping titles whose colour changes when selected.
                if (ClientType.TEACHER == AppUtil.getClientType(NewLikeAndCommentsActivity.this.getContext())) {
                    simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                    simplePagerTitleView.setText(mPageTitleList.get(index));
                    simplePagerTitleView.setTextSize(25);
                    simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                } else {
                    simplePagerTitleView = new ColorFlipPagerTitleView(context);
                    simplePagerTitleView.setText(mPageTitleList.get(index));
                    simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853"));
                    simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Updates the navigator directly so the highlight moves at once, then
                        // moves the pager. Only indices 0 and 1 are handled, which matches the two
                        // titles.
                        commonNavigator.onPageSelected(index);
                        commonNavigator.onPageScrolled(index, 0, 0);
                        commonNavigator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                        if (index == 0) {
                            mViewPager.setCurrentItem(0);
                        } else if (index == 1) {
                            mViewPager.setCurrentItem(1);
                        }
                    }
                });
                // Adjust mode is set again for each title built. Teachers keep titles at their
                // natural width, while others get fixed equal widths.
                if (ClientType.TEACHER == AppUtil.getClientType(NewLikeAndCommentsActivity.this.getContext())) {
                    commonNavigator.setAdjustMode(false);
                } else {
                    commonNavigator.setAdjustMode(true);
                    // The integer dp width is split evenly across the titles. For example, 360 dp
                    // with 2 titles gives 180 dp each, converted back to pixels for the view.
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, screenWidthDp / mPageTitleList.size()));
                }
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                if (ClientType.TEACHER == AppUtil.getClientType(NewLikeAndCommentsActivity.this.getContext())) {
                    // Returning null leaves teachers with no underline indicator.
                    return null;
                } else {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // The line is a fixed 10 dp by 6 dp with 3 dp corners, in the same colour as
                    // the selected title in the non-teacher branch. It accelerates at the start
                    // and decelerates at the end while moving.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setLineHeight(UIUtil.dip2px(context, 6));
                    indicator.setLineWidth(UIUtil.dip2px(context, 10));
                    indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                    indicator.setStartInterpolator(new AccelerateInterpolator());
                    indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                    indicator.setColors(Color.parseColor("#00c853"));
                    return indicator;
                }
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Lets swipes in the pager drive the indicator's selection and scrolling.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }


    /**
     * 适配器
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * These fields hold the activity's own list references, so getCount and getPageTitle read
         * whatever those lists contain.
         */
        private ArrayList<Fragment> mmFragmentList;
        private ArrayList<String> mmPageTitleList;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<String> pageTitleList) {
            super(fm);
            mmFragmentList = fragmentList;
            mmPageTitleList = pageTitleList;
        }

        @Override
        public Fragment getItem(int i) {
            return mmFragmentList.get(i);
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, so the title list must have at least as
            // many entries for getPageTitle to succeed.
            return mmFragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mmPageTitleList.get(position);
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        // Both branches show the KEY_TITLE text in the title bar.
        if (getIntent().getStringExtra("KEY_TITLE").equals("我的点赞")) {
            setMiddleTxt("我的点赞");
        } else {
            setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
        }
    }


    @Override
    public void setData() {

    }
}
