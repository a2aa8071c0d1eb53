/*
 * Shows the principal mailbox as two tabbed pages: an UnfinishedFragment list of sent mail with no
 * reply, and a CompleteFragment list of mail the principal has answered. initViewPager fills the
 * title and fragment lists in parallel, so index 0 of each belongs together. It then binds the tab
 * strip to the pager, copies the KEY_TITLE and KEY_URL intent extras into the fragments' arguments
 * and installs the adapter. The right-hand image button opens PrincipalMailActivity, and a
 * permission lookup may hide it. Activity results are forwarded to both fragments.
 */
package com.zenvotra.estudent.ui.home.mail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.LogUtils;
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
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.home.PrincipalMailActivity;
import com.zenvotra.estudent.ui.home.mail.frg.CompleteFragment;
import com.zenvotra.estudent.ui.home.mail.frg.UnfinishedFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPrincipalMailboxListActivity extends BaseTitleActivity {

    /**
     * Pages in tab order. The list is shared by reference with ViewPagerAdapter and walked again
     * by onActivityResult, so it must line up index for index with mPageTitleList.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private ArrayList<String> mPageTitleList = new ArrayList<>();
    private MagicIndicator magicIndicator;
    private NoScrollViewPager mViewPager;
    /**接收权限列表数据*/
    private List<FunctionResourcesEntity> functionResources;
    /**流式数据,用于判断权限*/
    private Map<String, String> itemMap = new HashMap<>();

    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {
        // The right title image starts PrincipalMailActivity with no extras.
        skipToActivity(PrincipalMailActivity.class);
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_newprincipalmailboxlist_layout;
    }

    @Override
    public void onCenterViewCreated(View centerContainer) {
        // The right image is shown before initViewPager runs. It therefore stays visible when the
        // permission switch is off or no permission data is stored, and only the lookup at the end
        // of initViewPager can hide it.
        showRightImg();
        setRightImgResource(R.drawable.office_create_stu);
        initViewPager(centerContainer);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }

    private void initViewPager(View centerLayout) {
        /**初始化ViewPager相关view*/
        mViewPager = centerLayout.findViewById(R.id.view_pager);
        magicIndicator = centerLayout.findViewById(R.id.tab_indicator);

        // Titles are added before initMagicIndicator runs, because its navigator adapter takes its
        // tab count and texts from this list.
        mPageTitleList.add("发出未回复");
        mPageTitleList.add("校长已回复");

        // Fragment order must match the titles above: position 0 is the unreplied list and
        // position 1 the replied list.
        mFragmentList.add(new UnfinishedFragment());
        mFragmentList.add(new CompleteFragment());
        initMagicIndicator();
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        if (mFragmentList != null && mFragmentList.size() > 0) {
            // One Bundle carries the same title and URL to both fragments. An extra that is absent
            // from the intent is stored as null.
            Bundle bundle = new Bundle();
            Intent mIntent = getIntent();
            String mTitle = mIntent.getStringExtra("KEY_TITLE");
            String mUrl = mIntent.getStringExtra("KEY_URL");

            bundle.putString("KEY_TITLE", mTitle);
            bundle.putString("KEY_URL", mUrl);
            for (int i = 0; i < mFragmentList.size(); i++) {
                // Arguments are attached before setAdapter below, while neither fragment has yet
                // been handed to the FragmentManager.
                mFragmentList.get(i).setArguments(bundle);
            }
        }

        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList, mPageTitleList));
        /**权限,校长信箱新增*/
        if (AppUtil.getKey_PermissionsSwitch(this,"校长信箱7")) {
            // The switch is checked first, and only then is the stored permission list read. That
            // list is flattened into itemMap as name to function mark, so a later entry with the
            // same name replaces an earlier one.
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this,"校长信箱7");
            if (functionResources != null){
                LogUtils.i("权限数据："+functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
                // The add mark is searched among the map's values, not its keys. If the marks
                // include headmaster_mailbox_add the button stays; any other list hides it. A null
                // list leaves the button as onCenterViewCreated set it.
                if(itemMap.containsValue("headmaster_mailbox_add")){
                    showRightImg();
                }else {
                    hideRight();
                }
            }
        }
    }

    /**
     * Serves the prebuilt fragments by position. FragmentPagerAdapter only asks getItem for a
     * position when the FragmentManager does not already hold a fragment for it.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mmFragmentList;

        private ArrayList<String> mmPageTitleList;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Keeps the activity's lists by reference, so getCount and getPageTitle follow any later
         * change to them.
         */
        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<String> titleList) {
            super(fm);
            mmFragmentList = fragmentList;
            mmPageTitleList = titleList;
        }

        @Override
        public Fragment getItem(int i) {
            return mmFragmentList.get(i);
        }

        @Override
        public int getCount() {
            return mmFragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int pos) {
            return mmPageTitleList.get(pos);
        }
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // A null title list yields zero tabs instead of failing.
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each tab title is grey #333333 normally and green #00c853 when selected. The
                // final index is captured so that tapping the title moves the pager to that page.
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mPageTitleList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853"));
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(index);
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                // The indicator line is 10dp wide and 6dp high with a 3dp radius, half its height,
                // so both ends are fully rounded. It uses the same green as the selected title,
                // accelerates at the start and decelerates with factor 2 at the end.
                indicator.setLineHeight(UIUtil.dip2px(context, 6));
                indicator.setLineWidth(UIUtil.dip2px(context, 10));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#00c853"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches every fragment in list order, whichever fragment started the
        // request, so each fragment has to ignore request codes it does not own.
        if (mFragmentList != null && mFragmentList.size() > 0) {
            for (int i = 0; i < mFragmentList.size(); i++) {
                mFragmentList.get(i).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
