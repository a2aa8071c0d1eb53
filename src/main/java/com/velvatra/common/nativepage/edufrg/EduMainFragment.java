/*
 * Shows the main education tab: a pager of course-category tabs loaded from the server, a left
 * drawer menu with the user's avatar, name and shortcuts, and buttons for search and categories.
 * onCreateView calls initViews, which shows a loading message, queues reqVeduCloudList on
 * RESTUtil's executor and builds the drawer through initSideMenu and initMenuViews. The
 * asynchronous response fills mPageTitleList and mFragmentList, then calls initViewPager, and
 * disposeLoadingAmin replaces the loading layout with the content. Student clients get their own
 * layouts, icons, colors and tab style, while every other client type gets the school variant.
 * mIsMenuMode is flipped by the drawer's swipe listener and decides whether the mine button opens
 * or closes the drawer.
 */
package com.velvatra.common.nativepage.edufrg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;
import com.billy.android.swipe.consumer.DrawerConsumer;
import com.billy.android.swipe.consumer.SlidingConsumer;
import com.billy.android.swipe.consumer.StretchConsumer;
import com.billy.android.swipe.listener.SimpleSwipeListener;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.Categories;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.nativepage.edufrg.frg.ListTabFragment;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.common.widget.CommonMenuItem;
import com.velvatra.common.widget.WaveWrapView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSwitchButton;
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
import com.velvatra.commonlib.applib.loading.avloading.AVLoadingView;
import com.velvatra.veducloud.main.bean.VeduCloudList;
import com.velvatra.veducloud.main.ui.activity.NewClassificationListActivity;
import com.velvatra.veducloud.main.ui.activity.NewVeduSearchActivity;
import com.velvatra.veducloud.main.ui.activity.VeduMyCollectActivity;
import com.velvatra.veducloud.main.ui.activity.VeduMyDownloadActivity;
import com.velvatra.veducloud.main.ui.activity.VeduPlayRecordActivity;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Registers itself as the pager's page-change listener in initViewPager, but all three callbacks
 * below have empty bodies, so page changes cause no action here.
 */
public class EduMainFragment extends Fragment implements ViewPager.OnPageChangeListener{

    // 侧滑菜单相关变量
    private SlidingConsumer mSlidingConsumer;
    private DrawerConsumer mDrawerConsumer;
    /**
     * The drawer consumer actually attached to the activity; the mine button, openSideMenu and
     * lockSideMenu all act on it, and each of them skips the call while it is still null, before
     * initSideMenu has run.
     */
    private SwipeConsumer mCurrentDrawerConsumer;
    /**
     * True while the drawer is closed and false while it is open; the swipe listener in
     * initSideMenu keeps it in step with the drawer state.
     */
    private boolean mIsMenuMode;
    private WaveWrapView sideslip_user_wavewrapview;
    private CircleImageView mUserIcon;
    private TextView mUserName;
    private CommonMenuItem mVeduMyCollect;
    private CommonMenuItem mVeduMyDownload;
    private CommonMenuItem mVeduPlayRecord;
    private ZoneSwitchButton mVeduAllowNoWifi;

    private NoScrollViewPager mViewPager;
    private MagicIndicator magicIndicator;
    private View viewLayout;
    private ImageButton ibtn_mymine;
    private LinearLayout search_lin;
    private ImageView iv_classification_bt;//分类图标
    /**
     * The consumer chosen in initSideMenu before it is attached, which ends up as the same object
     * as mCurrentDrawerConsumer.
     */
    private SwipeConsumer consumer;
    /**
     * Tab pages in the order of the server's categories; index i here matches title i in
     * mPageTitleList. ViewPagerAdapter reads both lists by reference.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    private ArrayList<String> mPageTitleList = new ArrayList<>();
    /**
     * Tags of fragments the pager adapter has instantiated, each tag added only once.
     */
    private List<String> mTags = new ArrayList<>();

    private Map<String ,String > tagsMap = new HashMap<>();
    private ImageView iv_search_icon;
    private RelativeLayout edu_loading_layout;
    private AVLoadingView edu_avloading;
    private LinearLayout edu_layout;
    private LinearLayout list_nodata_layout;
    private TextView list_nodata_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewLayout is kept in a field because the asynchronous response later builds the pager
        // inside this same view.
        viewLayout = inflater.inflate(R.layout.frgment_edu_main_layout, null);
        initViews(viewLayout);
        return viewLayout;
    }


    private void initViews(View view) {
        // Without a cached UserInfo, a fetch is started through UserManager; nothing here waits
        // for it, and the rest of the setup goes ahead at once.
        UserInfo userInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        if (userInfo == null){
            UserManager.getInstance(getActivity().getApplicationContext()).getUserInfo(false);
        }
        edu_loading_layout = view.findViewById(R.id.edu_loading_layout);
        edu_avloading = view.findViewById(R.id.edu_avloading);
        if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
            edu_avloading.setIndicatorColor(ContextCompat.getColor(getContext(),R.color.text_green));
        } else {
            edu_avloading.setIndicatorColor(ContextCompat.getColor(getContext(),R.color.zone_bule));
        }
        edu_layout = view.findViewById(R.id.edu_layout);
        //默认显示加载提示
        list_nodata_layout=view.findViewById(R.id.list_nodata_layout);
        list_nodata_tv=view.findViewById(R.id.list_nodata_tv);
        // The no-data layout doubles as the loading message until the response callback replaces
        // the text or hides the layout.
        list_nodata_tv.setText("正在加载中......");
        list_nodata_layout.setVisibility(View.VISIBLE);

        // The request is queued only after every view that the response callback touches has been
        // found above, so those lookups must stay before this line.
        RESTUtil.getRest().executeTask(mVeduCloudRunnable);
        initSideMenu();
        ibtn_mymine=(ImageButton)view.findViewById(R.id.ibtn_mymine);
        ibtn_mymine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsMenuMode true means the drawer is closed, so a tap opens it and logs an
                // analytics event; otherwise the tap closes it without logging.
                if (mIsMenuMode) {
                    if (mCurrentDrawerConsumer != null) {
                        mCurrentDrawerConsumer.smoothLeftOpen();
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_EDU_TAB_MINE.name(),UMengDataDistribution.ES_EDU_TAB_MINE.value());
                    }
                } else {
                    if (mCurrentDrawerConsumer != null) {
                        mCurrentDrawerConsumer.smoothClose();
                    }
                }
            }
        });

        search_lin=(LinearLayout)view.findViewById(R.id.search_lin);
        iv_search_icon=view.findViewById(R.id.iv_search_icon);
        search_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search with "0" for KEY_LEAVE_ID and an empty KEY_LEAVE_TYPE, passed as
                // parallel key and value arrays.
                skipToActivity(NewVeduSearchActivity.class,new String[]{"KEY_LEAVE_ID", "KEY_LEAVE_TYPE"},new String[]{"0",""});
            }
        });

        //分类
        iv_classification_bt=(ImageView)view.findViewById(R.id.iv_classification_bt);
        iv_classification_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToActivity(NewClassificationListActivity.class);
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_EDU_TAB_CLASSIFICATION.name(),UMengDataDistribution.ES_EDU_TAB_CLASSIFICATION.value());
            }
        });

        // The three header icons switch together: student clients get the student drawables, and
        // every other client type gets the school ones.
        if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
            ibtn_mymine.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_newstudent_edu_tx));
            iv_classification_bt.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_newstudent_edu_sx));
            iv_search_icon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_new_noss));
        }else {
            ibtn_mymine.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_newstudent_edu_tx_school));
            iv_classification_bt.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_newstudent_edu_sx_school));
            iv_search_icon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_new_noss_school));
        }
    }

    private void initSideMenu() {
        // Starts in the closed state, which matches a freshly attached drawer.
        mIsMenuMode = true;
        int width = SmartSwipe.dp2px(300, getActivity());
        int contentHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        View horizontalMenuView;
        if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
            horizontalMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edu_sideslip_layout, null);
        }else {
            horizontalMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_edu_school_sideslip_layout, null);
        }

        // Menu contents are bound before the view is wrapped, so the avatar, name and switch state
        // are already set when the drawer first shows.
        initMenuViews(horizontalMenuView);
        // The menu is 300dp wide and as tall as its parent.
        horizontalMenuView.setLayoutParams(new ViewGroup.LayoutParams(width, contentHeight));
        // The menu view gets its own StretchConsumer for vertical swipes, which is separate from
        // the drawer consumer later attached to the activity.
        SmartSwipeWrapper horizontalMenuWrapper = SmartSwipe.wrap(horizontalMenuView)
                .addConsumer(new StretchConsumer()).enableVertical().getWrapper();

        // The same listener is added to both consumers, so mIsMenuMode tracks whichever one is
        // attached.
        SimpleSwipeListener listener = new SimpleSwipeListener() {
            @Override
            public void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
                super.onSwipeOpened(wrapper, consumer, direction);
                mIsMenuMode = false;
            }

            @Override
            public void onSwipeClosed(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
                super.onSwipeClosed(wrapper, consumer, direction);
                mIsMenuMode = true;
            }
        };
        // The drawer and sliding consumers share the same menu wrapper, colors and 20dp edge size.
        // They differ in shadow size (10dp against 50dp), and only the sliding one sets
        // drawer-expandable.
        mDrawerConsumer = new DrawerConsumer()
                .setLeftDrawerView(horizontalMenuWrapper)
                .setScrimColor(0x7F000000)
                .setShadowColor(0x80000000)
                .setShadowSize(SmartSwipe.dp2px(10, getContext()))
                .addListener(listener)
                .setEdgeSize(SmartSwipe.dp2px(20, getContext()))
                .as(DrawerConsumer.class);
        mSlidingConsumer = new SlidingConsumer()
                .setDrawerExpandable(true)
                .setLeftDrawerView(horizontalMenuWrapper)
                .setScrimColor(0x7F000000)
                .setShadowColor(0x80000000)
                .setShadowSize(SmartSwipe.dp2px(50, getContext()))
                .addListener(listener)
                .setEdgeSize(SmartSwipe.dp2px(20, getContext()))
                .as(SlidingConsumer.class);
        // Both consumers were created just above, so mCurrentDrawerConsumer can never equal the
        // new mSlidingConsumer; the comparison is therefore always false, and the sliding consumer
        // is the one attached.
        consumer  =mCurrentDrawerConsumer == mSlidingConsumer
                ?mDrawerConsumer:mSlidingConsumer;
        // Any consumer left over from an earlier call is passed to removeConsumer before the new
        // one is added to the activity's wrapper, and the result becomes mCurrentDrawerConsumer.
        mCurrentDrawerConsumer = SmartSwipe.wrap(getActivity())
                .removeConsumer(mCurrentDrawerConsumer)
                .addConsumer(consumer);
    }

    /**
     * 初始化侧滑菜单
     * @param view
     */
    private void initMenuViews(View view) {
        sideslip_user_wavewrapview = view.findViewById(R.id.sideslip_user_wavewrapview);
        sideslip_user_wavewrapview.setup(3, Color.parseColor("#5EE085"), Color.parseColor("#cc9efe"), Color.parseColor("#fd88b8"));

        mUserIcon = view.findViewById(R.id.sideslip_user_icon);
        mUserName = view.findViewById(R.id.sideslip_user_name);
        // Without a cached LoginResp (not logged in) the default avatar and an empty name show.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);

        // A missing login or an empty photo URL falls back to the bundled default avatar. A URL
        // that fails to load shows the same image through error(), resized to 40 by 40.
        String icon = mLoginResp == null ? null : mLoginResp.getAccountPhoto();
        if (!TextUtils.isEmpty(icon)) {
            Picasso.with(getContext()).load(icon).placeholder(R.drawable.info_moren)
                    .error(R.drawable.info_moren).resize(40, 40).centerInside().into(mUserIcon);
        } else {
            Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
        }
        // 姓名
        mUserName.setText(DataConvertUtils.StringIsNullConvert(mLoginResp == null ? null : mLoginResp.getAccountName(), ""));

        mVeduMyCollect = view.findViewById(R.id.vedu_my_collect);
        mVeduMyCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 我的收藏
                skipToActivity(VeduMyCollectActivity.class);
            }
        });
        mVeduMyDownload = view.findViewById(R.id.vedu_my_download);
        mVeduMyDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToActivity(VeduMyDownloadActivity.class);
            }
        });
        mVeduPlayRecord = view.findViewById(R.id.vedu_play_record);
        mVeduPlayRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToActivity(VeduPlayRecordActivity.class);
            }
        });


        mVeduAllowNoWifi = view.findViewById(R.id.vedu_allow_no_wifi);
        mVeduAllowNoWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the switch and stores the new state under
                // "PRE_ALLOW_NOT_WIFI_TODO". The same key is read below whenever the menu is
                // built, so the setting survives a new view.
                if (mVeduAllowNoWifi.isSwitchOpen()) {
                    mVeduAllowNoWifi.closeSwitch();
                    SharedUtil.putBoolean(getContext(),"PRE_ALLOW_NOT_WIFI_TODO", false);
                }else {
                    mVeduAllowNoWifi.openSwitch();
                    SharedUtil.putBoolean(getContext(),"PRE_ALLOW_NOT_WIFI_TODO", true);
                }
            }
        });

        // Only the image for the on state depends on the client type: teachers get one drawable,
        // and all other types get the student one.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            mVeduAllowNoWifi.setOpenImage(R.drawable.ease_open_icon);
        } else {
            mVeduAllowNoWifi.setOpenImage(R.drawable.switchon_stu);
        }

        // The stored value defaults to false, so the switch starts off until the user has turned
        // it on.
        if (SharedUtil.getBoolean(getContext(),"PRE_ALLOW_NOT_WIFI_TODO", false)) {
            mVeduAllowNoWifi.openSwitch();
        } else {
            mVeduAllowNoWifi.closeSwitch();
        }



    }

    /**
     * Called from the response callback once both lists are filled, and not from initViews. The
     * navigator's getCount reads mPageTitleList, so the lists must be complete before this runs.
     */
    private void initViewPager(View view){

        mViewPager=(NoScrollViewPager) view.findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.msgtab_indicator);

        if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
            initMagicIndicatorStudent();
        }else {
            initMagicIndicator();
        }

        ViewPagerHelper.bind(magicIndicator, mViewPager);
        // The adapter is given the fragment's own list objects rather than copies, so it sees
        // whatever the callback last put in them.
        mViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), mFragmentList, mPageTitleList));
        mViewPager.addOnPageChangeListener(this);
    }

    private void  initMagicIndicatorStudent(){

        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Adjust mode lays the student titles across the bar's width, with a minimum bar height of
        // 45dp.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setMinimumHeight(UIUtil.dip2px(getContext(),45));
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context,  final int index) {

                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mPageTitleList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853"));
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                        // The event name and value both get a suffix: the name carries the tab
                        // index and the value carries the title. For example, tapping index 2
                        // titled "Math" logs ES_EDU_MAIN_MODULE_2 with the enum's value plus
                        // "_Math".
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_EDU_MAIN_MODULE.name() + "_" + index, UMengDataDistribution.ES_EDU_MAIN_MODULE.value() + "_" + mPageTitleList.get(index));
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 10dp width rather than the title's
                // width. A 3dp radius on a 6dp-high line rounds both ends fully.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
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

    private void initMagicIndicator() {

        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mPageTitleList.get(index));
                // Non-student titles use 20sp bold text. Normal and selected colors are the same,
                // so color alone does not mark the selected tab here.
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_EDU_MAIN_MODULE.name() + "_" + index, UMengDataDistribution.ES_EDU_MAIN_MODULE.value() + "_" + mPageTitleList.get(index));
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null means no line indicator is drawn under the non-student tabs.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> mmFragmentList;
        private ArrayList<String> mmPageTitleList;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<String> titleList) {
            super(fm);
            this.mmFragmentList = fragmentList;
            this.mmPageTitleList = titleList;
        }


        @Override
        public Fragment getItem(int i) {
            // Pages come from the shared list, so position i is the fragment built from category
            // i.
            return mmFragmentList.get(i);
        }

        @Override
        public int getCount() {
            return mmFragmentList.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The base class adds the fragment or reuses an existing one, and its tag is then
            // recorded once in mTags. The whole list is logged on every call.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String tag  =  fragment.getTag() ;
            if (!mTags.contains(tag)) {
                mTags.add(tag);
            }
            LogUtils.i("获取添加 tags："+ mTags.toString());
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // Titles come from the same position in mPageTitleList, so it must be at least as long
            // as the fragment list.
            return mmPageTitleList.get(position);
        }
    }

    /**
     * Only unlocks swiping from the left edge and does not open the drawer; it undoes
     * lockSideMenu.
     */
    public void openSideMenu() {
        if (mCurrentDrawerConsumer != null) {
            mCurrentDrawerConsumer.unlockLeft();
        }

    }

    public void lockSideMenu() {
        if (mCurrentDrawerConsumer != null) {
            mCurrentDrawerConsumer.lockLeft();
        }
    }

    // -------------  Fragment 跳转函数

    public void skipToActivity(Class<?> className) {
        // Each skipToActivity overload passes straight through to SkipActivity with the fragment's
        // context and adds nothing of its own.
        SkipActivity.get(getContext()).skipToActivity(className);
    }

    /**
     * 跳转 并 带上参数 跳转函数
     *
     * @param className 要跳转到的 Activity
     * @param key       KEY
     * @param value     VALUE
     */
    public void skipToActivity(Class<?> className, String key, Serializable value) {
        SkipActivity.get(getContext()).skipToActivity(className, key, value);
    }

    public void skipToActivity(Class<?> className, String key, Bundle value) {
        SkipActivity.get(getContext()).skipToActivity(className, key, value);
    }

    /**
     * 跳转 并 带上参数 跳转函数，多个参数
     *
     * @param className 要跳转到的 Activity
     * @param key       KEY
     * @param value     VALUE
     */
    public void skipToActivity(Class<?> className, String[] key, String[] value) {
        SkipActivity.get(getContext()).skipToActivity(className, key, value);
    }

    /**
     * 跳转 并 带上参数 跳转函数，多个参数 包含 实体类
     *
     * @param className    要跳转到的 Activity
     * @param stringKeys   KEY
     * @param stringValues VALUE
     * @param bundle_Key         实体类KEY
     * @param bundleValues        实体类VALUE
     */
    public void skipToActivity(Class<?> className, String[] stringKeys, String[] stringValues, String bundle_Key, Serializable bundleValues) {
        SkipActivity.get(getContext()).skipToActivity(className, stringKeys, stringValues, bundle_Key, bundleValues);
    }




    /**
     * 请求课程列表信息
     */
    private Runnable mVeduCloudRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on whatever thread RESTUtil's executeTask uses; the request it starts is itself
            // asynchronous through enqueue.
            reqVeduCloudList();
        }
    };

    /**
     * Last successful response body, kept after the callback runs; it may be null or empty when
     * the server returned nothing.
     */
    private List<Categories> mListResp = null;
    private void reqVeduCloudList() {
        //未登录时不请求
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login nothing is requested. The "loading" message then stays, and
        // disposeLoadingAmin never runs for this view.
        if(mLoginResp==null){
            return;
        }

        // The request goes to the service obtained for "learn", and the cached login's access
        // token is its only argument.
        final RESTService mRestService=RESTUtil.getRest().getVeduService("learn");
        Call<List<Categories>> mCall = mRestService.getVeduCloudList(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<Categories>>() {
            @Override
            public void onResponse(Response<List<Categories>> response, Retrofit retrofit) {
                // A screen left before the answer came has no activity or child fragments.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccess()){
                    // Even a successful response can have a null or empty body; both cases fall
                    // into the no-content branch below.
                    mListResp = response.body();
                    VeduCloudList mVeduCloudList = new VeduCloudList();
                    if(mListResp != null && !mListResp.isEmpty()){
                        mVeduCloudList.setCategories(mListResp);
                        //保存缓存
                        String cacheFileName = String.format("%s_%d",VeduCloudList.class.getName(), AppUtil.getAccountType(getContext()).value());
                        AppUtil.saveObject(getContext(), mVeduCloudList,cacheFileName);
                        //解析数据
                        // A view made again asks again, so the lists start empty each time.
                        mPageTitleList.clear();
                        mFragmentList.clear();
                        // Titles and fragments are filled from the same list in the same order, so
                        // tab i shows the course list of category i.
                        for(int i=0;i<mVeduCloudList.getCategories().size();i++){
                            mPageTitleList.add(mVeduCloudList.getCategories().get(i).getName());
                        }
                        for(int i=0;i<mListResp.size();i++){
                            // Each tab fragment gets only its own category's course list, through
                            // ListTabFragment.newInstance.
                            mFragmentList.add(ListTabFragment.newInstance(mListResp.get(i).getCourseList()));
                        }
                        // Builds the navigator and adapter only now, after both lists are
                        // complete.
                        initViewPager(viewLayout);
                        list_nodata_layout.setVisibility(View.GONE);
                    }else {
                        list_nodata_tv.setText("暂时还没有内容～～");
                        list_nodata_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // ErrorParseHelper handles the error body, and the screen then shows the same
                    // no-content text as an empty result.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    list_nodata_tv.setText("暂时还没有内容～～");
                    list_nodata_layout.setVisibility(View.VISIBLE);
                }

                // Runs after every successful or failed HTTP status, so the loading layout is
                // always swapped out once a response arrives.
                disposeLoadingAmin();
            }
            // A failed call shows the network message in place of the loading layout; the tab
            // asks again when its view is made again.
            @Override
            public void onFailure(Throwable t) {
                if (getActivity() == null) {
                    return;
                }
                // Only transport failures reach this method; HTTP error codes go to onResponse
                // instead.
                list_nodata_tv.setText(getString(R.string.net_work_out));
                list_nodata_layout.setVisibility(View.VISIBLE);
                disposeLoadingAmin();
            }
        });
    }

    private  void disposeLoadingAmin(){

        // The second alpha call replaces the first target, so the view animates to fully opaque
        // over 100 ms. The swap then happens in the end action.
        edu_layout.animate().alpha(0f).alpha(1f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Leaving the screen during the animation leaves no activity, so the swap is
                // skipped.
                if (getActivity() == null) {
                    return;
                }
                // The loading layout is hidden and the content shown in one step on the UI thread,
                // so both never show at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edu_loading_layout.setVisibility(View.GONE);
                        edu_layout.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
    }


}
