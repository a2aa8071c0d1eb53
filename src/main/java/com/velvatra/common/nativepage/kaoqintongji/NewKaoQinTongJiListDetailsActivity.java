/*
 * Shows attendance detail records for one list item as a row of tabs above a single fragment slot.
 * initParams reads the item, role type, query filter and optional default tab from the launching
 * Intent, picks four tab titles by role and builds the tab navigator. The initial setup and every
 * tab click create a fresh KaoQinTongJiListFragment that carries the item, role, query and
 * selected tab index, and swap it into content_layout. The fragment currently shown is kept in
 * tabListFrg so that matching activity results can be forwarded to it.
 */
package com.velvatra.common.nativepage.kaoqintongji;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.KaoQinTongJIListDetailsEntity;
import com.velvatra.common.bean.KaoQinTongJIListEntity;
import com.velvatra.common.bean.KaoQinTongJIListPostEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤统计详情列表
 *
 */

public class NewKaoQinTongJiListDetailsActivity extends BaseTitleActivity {

    private MagicIndicator magicIndicator;
    private ScrollView tab_indicator_layout;
    private LinearLayout content_layout,list_nodata_layout;
    private TextView list_nodata_tv;

    private KaoQinTongJIListEntity listItemEntity;
    private KaoQinTongJIListDetailsEntity clickItemEntity;
    private KaoQinTongJIListPostEntity queryEntity;
    private String typeFlag = "";//校领导(校领导) 学生(学生) 老师(教师)
    private String showFlag = "";//默认显示某一项
    private ArrayList<String> mPageTitleList = new ArrayList<>();//标题头
    private int clickIndex = 0;//点击的指标
    /**
     * Assigned inside getIndicator; initMagicIndicator moves it directly when a default tab is
     * requested.
     */
    private LinePagerIndicator indicator;
    private long postStartTime;
    private long postEndTime;
    private String postName;

    /**
     * Holds only the fragment currently shown, because fragmentReplace clears the list before each
     * add, so it has at most one entry.
     */
    private List<KaoQinTongJiListFragment> tabListFrg = new ArrayList<>();


    @Override
    public int centerLayoutId() {
        return R.layout.activity_newkaoqingtongji_listdetails_layout;
    }

    @Override
    public void leftClick(View leftView) {
        finish();
    }

    @Override
    public void rightClick(View rightView) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View view) {
        // The right title button is hidden, since rightClick does nothing on this screen.
        hideRight();

        magicIndicator = (MagicIndicator) view.findViewById(R.id.tab_indicator);
        tab_indicator_layout = (ScrollView) view.findViewById(R.id.tab_indicator_layout);
        content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
        list_nodata_layout = (LinearLayout) view.findViewById(R.id.list_nodata_layout);
        list_nodata_tv = (TextView)view.findViewById(R.id.list_nodata_tv);
        list_nodata_tv.setText("暂时还没有内容哦");

        // Records the details-screen event through EventUtil, using the enum constant's name and
        // value.
        EventUtil.setMobclickAgentEvent(NewKaoQinTongJiListDetailsActivity.this,  UMengDataDistribution.ES_MAIN_KQTJ_DETAILS.name(), UMengDataDistribution.ES_MAIN_KQTJ_DETAILS.value());

    }

    @Override
    public void initParams() {
        listItemEntity = (KaoQinTongJIListEntity) getIntent().getSerializableExtra("KEY_KAOQINGTONGJI_ITEM");

        // If the list item or the role type is missing, nothing below runs: the title is not set,
        // no tabs are built and no fragment is added.
        if(listItemEntity == null || getIntent().getStringExtra("KEY_TYPE") == null){
            return;
        }
        typeFlag = getIntent().getStringExtra("KEY_TYPE");

        queryEntity = (KaoQinTongJIListPostEntity)getIntent().getSerializableExtra("KEY_KAOQINGTONGJI_POST_DATA");

        // Only the school-leader and head-teacher roles prefix the title with the item's account
        // name.
        if (typeFlag.equals("校领导") || typeFlag.equals("班主任")){
            setMiddleTxt(listItemEntity.getAccountName() +" - 考勤详情");
        }else{
            setMiddleTxt("考勤详情");
        }

        // Both role groups get four tabs in the same order and differ only in the third title. Any
        // other type leaves mPageTitleList empty, so the navigator's getCount returns 0.
        if(typeFlag.equals("校领导") || typeFlag.equals("教师") ){
            mPageTitleList.add("迟到记录");
            mPageTitleList.add("早退记录");
            mPageTitleList.add("旷工记录");
            mPageTitleList.add("请假记录");

        }else if (typeFlag.equals("学生") || typeFlag.equals("班主任")){
            mPageTitleList.add("迟到记录");
            mPageTitleList.add("早退记录");
            mPageTitleList.add("旷课记录");
            mPageTitleList.add("请假记录");
        }

        // The query filter is optional; when it is absent, the post fields keep their defaults of
        // 0 and null.
        if(queryEntity != null){
            postStartTime = queryEntity.getPostStartTime();
            postEndTime = queryEntity.getPostEndTime();
            postName = queryEntity.getEd_Name();
        }

        // A missing or empty default-item extra leaves showFlag as "", which later selects the
        // first tab.
        if(getIntent().getStringExtra("KEY_KAOQINGTONGJI_DEFAULT_ITEM") != null && !getIntent().getStringExtra("KEY_KAOQINGTONGJI_DEFAULT_ITEM").equals("")){
            showFlag = getIntent().getStringExtra("KEY_KAOQINGTONGJI_DEFAULT_ITEM");
        }

        initMagicIndicator();
    }

    private void initMagicIndicator(){

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width is converted to dp so that each tab title can take an equal share of it.
        int screenWidthDp = UIUtil.px2dip(NewKaoQinTongJiListDetailsActivity.this, dm.widthPixels);

        //指示器
        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView;
                // Student clients use the student accent colour for the selected title, and every
                // other client uses main_color; unselected titles are #333333 in both cases.
                if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
                    simplePagerTitleView = new SimplePagerTitleView(context);
                    simplePagerTitleView.setText(mPageTitleList.get(index));
                    simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.text_main_color_student));
                    simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {

                    simplePagerTitleView = new SimplePagerTitleView(context);
                    simplePagerTitleView.setText(mPageTitleList.get(index));
                    simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.main_color));
                    simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No ViewPager is bound, so the click stores the index, drives the
                        // navigator's page callbacks by hand to move the highlight, and then loads
                        // a new fragment that receives this clickIndex.
                        clickIndex = index;
                        commonNavigator.onPageSelected(index);
                        commonNavigator.onPageScrolled(index, 0, 0);
                        commonNavigator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);

                        fragmentReplace(new KaoQinTongJiListFragment());


                    }
                });

                //适应屏幕大小
                if (mPageTitleList.size() > 4) {
                    // With more than four titles, each title gets a fixed quarter-screen width and
                    // adjust mode is turned off, so the titles run past the screen edge.
                    commonNavigator.setAdjustMode(false);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, screenWidthDp / 4));
                } else if (mPageTitleList.size() <= 4) {
                    commonNavigator.setAdjustMode(true);
                    // The titles share the width equally. On a 360dp screen with four titles, each
                    // is 360/4 = 90dp; with three, each is 120dp. Integer division drops any
                    // remainder.
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, screenWidthDp / mPageTitleList.size()));
                }

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                indicator = new LinePagerIndicator(context);
                // A fixed 20dp line sits under the selected title, coloured by the same
                // client-type rule as the title text.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 20));

                if (ClientType.STUDENT == AppUtil.getClientType(getContext())){
                    indicator.setColors(ContextCompat.getColor(getContext(), R.color.text_main_color_student));
                }else{
                    indicator.setColors(ContextCompat.getColor(getContext(), R.color.main_color));
                }

                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);

        if(!showFlag.equals("")){
            // Maps the four known default-item strings to tab indices 0 to 3. Any other value
            // leaves clickIndex at its initial 0.
            if(showFlag.equals("文本一")){
                clickIndex = 0;
            }else if(showFlag.equals("文本二")){
                clickIndex = 1;
            }else if(showFlag.equals("文本三")){
                clickIndex = 2;
            }else if(showFlag.equals("文本四")){
                clickIndex = 3;
            }

            // Moves both the navigator and the indicator line to the chosen tab before that tab's
            // fragment is created with the same clickIndex.
            commonNavigator.onPageSelected(clickIndex);
            commonNavigator.onPageScrolled(clickIndex, 0, 0);
            indicator.onPageSelected(clickIndex);
            indicator.onPageScrolled(clickIndex, 0, 0);


            fragmentReplace(new KaoQinTongJiListFragment());
        }else{
            // With no default requested, the first tab's fragment is loaded with clickIndex 0.
            fragmentReplace(new KaoQinTongJiListFragment());
        }

    }

    private void fragmentReplace(KaoQinTongJiListFragment contentFragment){

        // The list is cleared first so that it only ever refers to the fragment about to be shown.
        tabListFrg.clear();
        tabListFrg.add(contentFragment);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();

        // The arguments reuse the Intent keys and add KEY_CLICK_ITEM, the selected tab index that
        // the fragment receives.
        bundle.putSerializable("KEY_KAOQINGTONGJI_ITEM", listItemEntity);
        bundle.putString("KEY_TYPE", typeFlag);
        bundle.putInt("KEY_CLICK_ITEM", clickIndex);
        bundle.putSerializable("KEY_KAOQINGTONGJI_POST_DATA", queryEntity);

        contentFragment.setArguments(bundle);

        // Replacing the content in content_layout removes the previous tab's fragment. commit
        // schedules the transaction rather than running it immediately.
        fragmentTransaction.replace(R.id.content_layout, contentFragment);
        fragmentTransaction.commit();

    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when both the request code and the result code are 1912, and
        // they go to each fragment in tabListFrg, which is at most the current one.
        if (requestCode == 1912 && resultCode == 1912) {
            final int size = tabListFrg.size();
            for (int i = 0; i < size; i++) {
                tabListFrg.get(i).onActivityResult(requestCode, resultCode, data);

            }
        }
    }
}
