/*
 * Hosts a two-page pager of zone feeds (the school page and the hot page) and keeps three controls
 * in step: a radio group, a tab indicator and the pager itself. A tap on any of them sets the
 * pager item, mCurrIndex, the radio button styling and the add button's visibility. It also asks
 * the zone service for a count, shows it on a badge, and listens for two broadcast actions that
 * reload that count or the first page. The receiver is registered in initWidget and unregistered
 * in onDestroyView.
 */
package com.zenvotra.estudent.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.BaseFragmentPagerAdapter;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneCount;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.widget.NestRadioGroup;
import com.velvatra.common.widget.viewpager.MainViewPager;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneAboutActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneAddNewActivity;
import com.velvatra.commonlib.applib.imageselector.zone.fragment.NewZoneAllFagment;
import com.velvatra.commonlib.applib.imageselector.zone.fragment.NewZoneHotFagment;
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
import com.velvatra.commonlib.applib.indicator.diyview.ScaleTransitionPagerTitleView;
import com.zenvotra.estudent.R;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The fragment is its own listener for both the radio group and the pager, so a change made from
 * either side ends in onCheckedChanged or onPageSelected.
 */
public class NewMainOnlineFragment extends BaseDataFragment
        implements NestRadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private NestRadioGroup mRadioGroup;
    private MainViewPager mViewPager;
    private ImageView addNewImgView;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private ImageView rightImgView;
    private TextView mnumTv;
    private MagicIndicator magicIndicator;
    /**
     * Index of the shown page, 0 or 1. Every tab-switch path updates it, but it is only read in
     * initWidget to pick the starting page, which is 0 on first creation.
     */
    private int mCurrIndex;
    private BaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
    /**
     * Taken once from the adapter. Every later refresh, notify and hint-text update goes through
     * this reference and checks it for null first.
     */
    private NewZoneAllFagment zoneAllFagment;
    /**
     * Filled by initMagicIndicator. Its size is the navigator's tab count, so it holds two entries
     * to match the two adapter tabs.
     */
    private ArrayList<String> mPageTitleList = new ArrayList<>();
    @Override
    protected int initLayoutId() {
        return R.layout.fragment_main_newonline_student;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initWidget(View rootView, Bundle savedInstanceState) {
        mRadioGroup = (NestRadioGroup) rootView.findViewById(R.id.middle_radio_group);
        radioButton1 = (RadioButton) rootView.findViewById(R.id.rb_all);
        radioButton2 = (RadioButton) rootView.findViewById(R.id.rb_hot);
        rightImgView = (ImageView) rootView.findViewById(R.id.title_right_img);
        mnumTv = (TextView) rootView.findViewById(R.id.zone_num_tv);
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.tab_indicator);
        // Runs before mViewPager is assigned. This works because the title click handlers read
        // mViewPager only when tapped, after initWidget has finished.
        initMagicIndicator();
        mViewPager = (MainViewPager) rootView.findViewById(R.id.viewPager);
        // With only two pages, a limit of 2 keeps both page fragments alive while the user swipes
        // between them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setScrollEnabled(true);
        mViewPager.setOnPageChangeListener(this);
        // Styles the first button as selected up front, to match the default page 0, before any
        // check event has run.
        radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
        radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);
        mBaseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), getContext());
        mBaseFragmentPagerAdapter.addTab("", "", NewZoneAllFagment.class, null);
        mBaseFragmentPagerAdapter.addTab("", "", NewZoneHotFagment.class, null);
        // Kept so that refresh(), autoRefreshTimeline and the retry path can reach the first
        // page's fragment directly.
        zoneAllFagment = (NewZoneAllFagment) mBaseFragmentPagerAdapter.getItem(0);
        mViewPager.setAdapter(mBaseFragmentPagerAdapter);
        // Binds the indicator to the pager so that pager scroll and selection events move the
        // indicator's highlight.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
        mViewPager.setCurrentItem(mCurrIndex);
        addNewImgView = (ImageView) rootView.findViewById(R.id.iv_add_new);
        addNewImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ZoneAddNewActivity.class);
                startActivity(intent);
            }
        });
        // Registered on every view creation and paired with the unregister call in onDestroyView,
        // so a recreated view does not leave an older registration behind.
        AppUtil.registBroadcast(getContext(), mHomeReceiver, "REFRESH_ABOUT", "REFRESH_ALL");

    }

    private void initMagicIndicator() {

        mPageTitleList.clear();
        mPageTitleList.add("本校");
        mPageTitleList.add("热门");
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dpWidth = metrics.widthPixels;
        UIUtil.px2dip(getContext(), dpWidth);
        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setMinimumHeight(UIUtil.dip2px(getContext(), 45));
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 when the list is null, so the navigator builds no tabs instead of
                // throwing.
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView;
                // Teacher clients get a scaling 20sp bold title whose normal and selected colours
                // are the same. Every other client gets a colour-flip title that turns from grey
                // to green when selected.
                if (ClientType.TEACHER == AppUtil.getClientType(getContext())) {
                    simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                    simplePagerTitleView.setText(mPageTitleList.get(index)); //设置文字
                    simplePagerTitleView.setTextSize(20);
                    simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                    simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                } else {
                    simplePagerTitleView = new ColorFlipPagerTitleView(context);
                    simplePagerTitleView.setText(mPageTitleList.get(index)); //设置文字
                    simplePagerTitleView.setNormalColor(Color.parseColor("#333333")); //设置默认颜色
                    simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853")); //设置选中颜色
                    simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() { //点击事件
                    @Override
                    public void onClick(View view) {
                        // Drives the navigator straight to the tapped index with offset 0 and idle
                        // state 0, so the title highlight moves at once rather than waiting for
                        // the pager's own callbacks.
                        commonNavigator.onPageSelected(index);
                        commonNavigator.onPageScrolled(index, 0.0f, 0);
                        commonNavigator.onPageScrollStateChanged(0);
                        // Index 0 reloads the first page even if it is already shown, then applies
                        // the same styling as onCheckedChanged. If the page actually changes,
                        // onPageSelected then checks the radio group, which can run that styling
                        // and analytics event a second time.
                        if (0 == index) {
                            if (null != zoneAllFagment) {
                                zoneAllFagment.onRefresh();
                            }
                            mViewPager.setCurrentItem(0);
                            mCurrIndex = 0;
                            radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
                            radioButton2.setTextColor(getResources().getColor(R.color.text_color_01));
                            radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);
                            radioButton2.setBackground(null);
                            addNewImgView.setVisibility(View.VISIBLE);
                            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_ALL.name(), UMengDataDistribution.ES_STU_SDAY_ALL.value());
                        } else if (1 == index) {
                            mViewPager.setCurrentItem(1);
                            mCurrIndex = 1;
                            radioButton1.setTextColor(getResources().getColor(R.color.text_color_01));
                            radioButton2.setTextColor(getResources().getColor(R.color.student_style_green));
                            radioButton2.setBackgroundResource(R.drawable.selector_main_tab_student);
                            radioButton1.setBackground(null);
                            addNewImgView.setVisibility(View.GONE);
                            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_HOT.name(), UMengDataDistribution.ES_STU_SDAY_HOT.value());

                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {

                // Returns no indicator for teacher clients, so no underline is drawn under their
                // titles.
                if (ClientType.TEACHER == AppUtil.getClientType(getContext())) {
                    return null;
                }
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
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
    }


    @Override
    public void tryLoadDataAgin() {
        // Marks this load as a retry, so that when the count request finishes, whether it succeeds
        // or fails, the first page also reloads. Both callbacks clear the flag afterwards.
        isComeLoadFromNonet = true;
        RESTUtil.getRest().executeTask(mMineTotals);
    }

    @Override
    protected void setListener() {
        mRadioGroup.setOnCheckedChangeListener(this);
        rightImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening that screen hides the badge straight away. It reappears only after a
                // later count request returns a non-zero value.
                skipToActivity(ZoneAboutActivity.class);
                mnumTv.setVisibility(View.GONE);
            }
        });
        //本校
        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != zoneAllFagment) {
                    zoneAllFagment.onRefresh();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        RESTUtil.getRest().executeTask(mMineTotals);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        // Each branch sets the pager item, mCurrIndex, the text colours and backgrounds, and the
        // add button's visibility, then logs one analytics event. Ids other than these two change
        // nothing.
        if (checkedId == R.id.rb_all) {
            mViewPager.setCurrentItem(0);
            mCurrIndex = 0;
            radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
            radioButton2.setTextColor(getResources().getColor(R.color.text_color_01));
            radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);
            radioButton2.setBackground(null);
            addNewImgView.setVisibility(View.VISIBLE);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_ALL.name(), UMengDataDistribution.ES_STU_SDAY_ALL.value());
        } else if (checkedId == R.id.rb_hot) {
            mViewPager.setCurrentItem(1);
            mCurrIndex = 1;
            radioButton1.setTextColor(getResources().getColor(R.color.text_color_01));
            radioButton2.setTextColor(getResources().getColor(R.color.student_style_green));
            radioButton2.setBackgroundResource(R.drawable.selector_main_tab_student);
            radioButton1.setBackground(null);
            addNewImgView.setVisibility(View.GONE);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_HOT.name(), UMengDataDistribution.ES_STU_SDAY_HOT.value());

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int position) {

        mCurrIndex = position;
        // Any position other than 0 maps to the hot button. With two pages, that means only
        // position 1.
        if (position == 0) {
            mRadioGroup.check(R.id.rb_all);
        } else {
            mRadioGroup.check(R.id.rb_hot);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private boolean isComeLoadFromNonet = false;
    /**
     * Wraps the count request so it can be handed to executeTask from loadData, tryLoadDataAgin
     * and the REFRESH_ABOUT broadcast.
     */
    Runnable mMineTotals = new Runnable() {
        @Override
        public void run() {
            reqMineTotals();
        }
    };

    private void reqMineTotals() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // With no cached login, this returns before any request is made. In that case hideWaiting
        // is not called and isComeLoadFromNonet stays as it was.
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        // The cached access token is the only argument to the count call. The result arrives
        // asynchronously through the callback below.
        Call<ZoneCount> mCall = mRestService.getZoneCount(mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ZoneCount>() {

            @Override
            public void onResponse(Response<ZoneCount> response, Retrofit retrofit) {

                if (response.isSuccess()) {
                    ZoneCount mResultSize = response.body();
                    // A count of 0 hides the badge. A count of 5, for example, shows the badge
                    // with the text "5".
                    if (mResultSize.getCount() == 0) {
                        mnumTv.setVisibility(View.GONE);
                    } else {
                        mnumTv.setVisibility(View.VISIBLE);
                        // Appending "" turns the int into a String, because TextView.setText(int)
                        // would treat the number as a resource id.
                        mnumTv.setText(mResultSize.getCount() + "");
                    }
                } else {
                    // A non-success response leaves the badge exactly as it was and only passes
                    // the error body to the shared error parser.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // The first page reloads only when this request came from tryLoadDataAgin.
                // Ordinary loads and broadcast-triggered loads leave the page alone.
                if (isComeLoadFromNonet && zoneAllFagment != null) {
                    zoneAllFagment.onRefresh();
                }
                isComeLoadFromNonet = false;
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Mirrors the success path, so a retry still reloads the first page and clears the
                // waiting state even when the network call fails.
                if (isComeLoadFromNonet && zoneAllFagment != null) {
                    zoneAllFagment.onRefresh();
                }
                isComeLoadFromNonet = false;
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }
    /**
     * Each target is null-checked because this can be called before initWidget has assigned the
     * buttons or before the first page has created its hint view.
     */
    public void refresh(){
        //刷新标题
        if(null!=radioButton1){
            radioButton1.setText("本校");
        }
        if(null!=radioButton2){
            radioButton2.setText("热门");
        }
        //提示刷新
        if(null !=zoneAllFagment &&null !=zoneAllFagment.showZoneTv){
            zoneAllFagment.showZoneTv.setText("太冷清了，快去发布动态吧");
        }
    }

    /**
     * REFRESH_ABOUT reloads only the badge count, and REFRESH_ALL only notifies the first page.
     * Any other action is ignored.
     */
    BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("REFRESH_ABOUT".equals(action)) {
                RESTUtil.getRest().executeTask(mMineTotals);
            } else if ("REFRESH_ALL".equals(action)) {
                autoRefreshTimeline();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Unregistering here matches the registration in initWidget. Without it, a destroyed view
        // would keep receiving refresh broadcasts.
        super.onDestroyView();
        AppUtil.unregistBroadcast(getContext(), mHomeReceiver);
    }
    /** 刷新 本校页面 */
    public void autoRefreshTimeline() {
        // Delegates to the first page's notifyAdapter, and does nothing when that reference is
        // null.
        if (null != zoneAllFagment) {
            zoneAllFagment.notifyAdapter();
        }
    }

}
