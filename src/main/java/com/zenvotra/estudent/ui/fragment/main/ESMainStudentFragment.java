/*
 * Builds an abstract home-screen fragment with a banner carousel, a grid of function modules with
 * red-dot hints, a flipping announcement strip, and two tabbed news subfragments whose tab bar
 * sticks to the top once scrolled past. loadData reads a per-account HomeCache on a background
 * task and paints it. It then queues network requests whose responses rewrite that cache file and
 * repaint the same views. Red-dot state lives in statusList, is mirrored to SharedPreferences, and
 * is changed by broadcasts and grid clicks. Scanned QR results arrive over EventBus and lead to
 * friend requests, attendance check-ins or web pages, while subclasses supply native navigation
 * through four abstract hooks.
 */
package com.zenvotra.estudent.ui.fragment.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonParseException;
import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.app.activity.DetailWebShareActivity;
import com.velvatra.common.app.activity.MyBaseWebViewActivity;
import com.velvatra.common.app.activity.MyWarrantyWebViewActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.bean.AppResourcesEntity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.HomeCache;
import com.velvatra.common.bean.QrHelpEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AnnouncementInfo;
import com.velvatra.common.http.model.AskforAwayResp;
import com.velvatra.common.http.model.CarsouselInfo;
import com.velvatra.common.http.model.HomeFunctions;
import com.velvatra.common.http.model.HomeInfos;
import com.velvatra.common.http.model.HotMajorInfo;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.NewsInfo;
import com.velvatra.common.http.model.QRcodeBean;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.im.response.FollowContactResp;
import com.velvatra.common.nativepage.mainfrg.MainHeadlinesFragment;
import com.velvatra.common.nativepage.mainfrg.MainNewFragment;
import com.velvatra.common.nativepage.mainfrg.OnXListViesHeadOrFooterScrollListerner;
import com.velvatra.common.nativepage.message.NewMessageMainActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.CameraCheckUseable;
import com.velvatra.common.utils.ClassUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.PropertiesUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.update.UpdateVersionUtil;
import com.velvatra.common.utils.update.VersionInfo;
import com.velvatra.common.widget.CarsouselView;
import com.velvatra.common.widget.InnerLineGridView;
import com.velvatra.common.widget.InnerListView;
import com.velvatra.common.widget.NewMainHeadLayout;
import com.velvatra.common.widget.ScrollViewExtend;
import com.velvatra.commonlib.applib.adver.indicator.CircleIndicator;
import com.velvatra.commonlib.applib.adver.slideview.BaseSliderView;
import com.velvatra.commonlib.applib.adver.widget.InfiniteIndicatorLayout;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloAction;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloInfo;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloView;
import com.velvatra.commonlib.applib.hintdialog.interfaces.LemonHelloActionDelegate;
import com.velvatra.commonlib.applib.imageselector.zone.utils.PermissionsChecker;
import com.velvatra.commonlib.applib.imageselector.zone.utils.Utils;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.velvatra.commonlib.applib.loading.avloading.AVLoadingView;
import com.velvatra.commonlib.applib.zxing.activity.NewCaptureActivity;
import com.velvatra.commonlib.diyview.morepop.FastBlur;
import com.velvatra.commonlib.diyview.morepop.KickBackAnimator;
import com.zenvotra.estudent.EStudentApplication;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.home.FunctionManagerActivity;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 主界面 fragment
 */
public abstract class ESMainStudentFragment extends BaseDataFragment
        implements BaseSliderView.OnSliderClickListener,
        AdapterView.OnItemClickListener, ScrollViewExtend.OnScrollListener, OnXListViesHeadOrFooterScrollListerner {
    /**
     * 标题显示切换时滚动的距离
     */
    private static final int TITLE_OFFSETHEIGHT = 240;
    /**
     * Adapter of the main module grid. Its backing list is mutated in place by the broadcast
     * receiver, showRedStatus and reqHomeInfos, so a visible change also needs
     * notifyDataSetChanged.
     */
    private GridAdapter mHomeAdapter;
    private NewsAdapter newsAdapter;
    /**
     * Public so callers outside this class can reach the scroll view. onScrolled toggles
     * setIntercept on it to hand scrolling between the outer page and the active news list.
     */
    public ScrollViewExtend mScrollingView;
    private InnerLineGridView mInnerLineGridView;
    private InnerLineGridView mAllFuncGridView;
    /**
     * Created only inside MoreWindow.initMoreDialog, each time the popup is shown. refreshAllFuncs
     * relies on it having been created before CacheAsyncTaskMore finishes.
     */
    private MoreWindow.AllGridAdapter mAllGridAdapter;
    /**
     * Banner carousel. Auto-scroll is started in onResume and refreshCarsousel, and stopped in
     * onPause.
     */
    private InfiniteIndicatorLayout mAnimCircleIndicator;
    private InnerListView mNewsListView;
    /**
     * The three "new" badges, like the descriptions and times below, stay null until
     * refreshAnnouncementInfo inflates the matching marquee page.
     */
    private ImageView mTopicNew;
    private ImageView mTopicNew2;
    private ImageView mTopicNew3;
    private TextView mTopicDesc;
    private TextView mTopicDesc2;
    private TextView mTopicDesc3;
    private TextView topic_time;
    private TextView topic_time2;
    private TextView topic_time3;
    private ImageView mTopicTitle;
    private TextView mNewsTxtView;
    private TextView mNewsMore;
    private TextView mTitleTxtView;
    /**
     * Flipper holding up to three announcement pages, view1 to view3, which rotate every 3000 ms.
     */
    private ViewFlipper marquee_view;

    /**
     * Each announcement page is inflated once, on first need, and is then reused with new text on
     * later refreshes.
     */
    private View view1;
    private View view2;
    private View view3;
    /**
     * Set to the scan marker when this fragment launches the QR scanner. onEventMainThreadQcode
     * handles plain-text codes only while it holds that value, and nothing in this class clears it
     * again.
     */
    private String intentFlag = "";

    private RelativeLayout mTopicParent;
    /**
     * Most recent missing-permission dialog. Its buttons dismiss it through this field.
     */
    private AlertDialog dialog;

    /**
     * Both news subfragments are created together by fragmentReplace and live in the host
     * activity's fragment manager, not in a child manager.
     */
    private MainNewFragment mainNewsFrg;
    private MainHeadlinesFragment mainHeadLinesFrg;

    private List<CarsouselInfo> mCarsouselInfo;
    private List<HotMajorInfo> mHotMajorInfos;
    private List<NewsInfo> mNewsInfos;
    /**
     * Last result of reqHomeFunctions. checkUpdate does nothing while it is null, that is, before
     * the first response.
     */
    private HomeFunctions mHomeFunctions;
    /**
     * Installed version string with a properties value appended. It is compared against each
     * module's required version and against the latest published version.
     */
    private String version;
    private MoreWindow mMoreWindow;

    /**
     * True while the title is shown. onScrolled flips it with hysteresis so the title does not
     * flicker near a single threshold.
     */
    private boolean mTitleState = false;
    /**
     * Function-list version taken from the cache by refreshHomeFunctions and sent back to the
     * server with the next function request.
     */
    private String mHomeFunVersion = "";
    //标题栏悬浮
    private boolean mTabState = false;
    /**
     * Scroll distance at which the sticky tab bar appears. It is the header's natural height plus
     * 100dp, computed in initWidget.
     */
    private int headHeight = 0;
    private LinearLayout banner_and_menu_layout;
    private NewMainHeadLayout head_scl_layout;
    private View sclViewLayout;
    private LinearLayout indicator_scl_layout;
    private MagicIndicator magicIndicatorShow, magicIndicatorScl;
    /**
     * Tab titles. This field is reassigned on every initMagicIndicatorTab call, so both navigators
     * end up reading the same last list.
     */
    private List<String> mDataList;
    /**
     * Selected tab: 0 is the school-news fragment and any other value is the headlines fragment.
     * Clicks, refreshes and scroll interception all branch on it.
     */
    private int clickIndex = 0;

    /**
     * Module codes that currently carry a red dot. It is persisted through saveRedstatusArray and
     * reloaded by showRedStatus.
     */
    private List<String> statusList = new ArrayList<>();

    /**
     * Image loader shared by the grid icons and the banner slides. It uses a disk-cached instance
     * when one can be built, and the default instance otherwise.
     */
    private Picasso picasso;
    private File externalFilesDir;

    private LinearLayout refresh_lin, refresh_linScl;
    private TextView refresh_lin_tv;
    private ImageView refresh_lin_iv;

    /**
     * Computed once from the client type. It selects the greeting, title colours, the APK name
     * prefix and whether SHARE_SPACE_CHANGED broadcasts count.
     */
    private boolean isStudentType = false;
    /**
     * Chooses between the v0.3 and v0.4 function endpoints, and whether the response is filtered
     * by the permission map before caching.
     */
    private boolean isPermissionsSuccessful = false;

    private LinearLayout loading_layout;
    private AVLoadingView main_avloading;
    private LinearLayout home_Layout;
    private ImageButton ibtn_message_center;
    private TextView main_red_tv;

    private ImageView my_user_code;
    /**
     * Permissions checked before scanning. It is filled from getPERMISSIONS, which subclasses may
     * override.
     */
    protected String[] PERMISSIONS;
    private PermissionsChecker mPermissionsChecker;

    private TextView show_title_middle;

    /**
     * Module message from the latest-version info. checkUpdate shows it as the description of a
     * per-module update prompt.
     */
    private String moduleMessage;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_es_main_new_home;
    }

    @Override
    protected void initWidget(View root, Bundle savedInstanceState) {
        // If the client type is not STUDENT, the screen takes the teacher path everywhere below.
        isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
        loading_layout = (LinearLayout) root.findViewById(R.id.loading_layout);
        main_avloading = (AVLoadingView) root.findViewById(R.id.main_avloading);
        main_avloading.setIndicatorColor(ContextCompat.getColor(getContext(), R.color.text_green));
        home_Layout = (LinearLayout) root.findViewById(R.id.home_Layout);
        main_red_tv = (TextView) root.findViewById(R.id.main_red_tv);
        ibtn_message_center = (ImageButton) root.findViewById(R.id.ibtn_message_center);
        ibtn_message_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The debounce check keeps a quick second tap from opening the message centre
                // twice.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
                    Intent intent = new Intent(getContext(), NewMessageMainActivity.class);
                    intent.putExtra("KEY_TITLE", "消息中心");
                    // The URL is the cached message-centre address plus the access token as userId
                    // and the fixed role value student.
                    intent.putExtra("KEY_URL", loginResp.getMessageCenterUrl() + "?userId=" + loginResp.getAccessToken() + "&userRole=student");
                    startActivity(intent);
                }
            }
        });
        show_title_middle = (TextView) root.findViewById(R.id.show_title_middle);
        // The greeting uses the cached account name. Students get a personalised greeting and all
        // other client types a fixed one.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        String mUsername = mLoginResp.getAccountName();
        if (isStudentType) {
            show_title_middle.setText(mUsername + "同学，你好");
        } else {
            show_title_middle.setText("老师·好");
        }
        my_user_code = (ImageView) root.findViewById(R.id.my_user_code);
        my_user_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPremission();
            }
        });
        mTitleTxtView = (TextView) root.findViewById(R.id.title_middle);
        // The title shows the stored school name and falls back to the given default when none is
        // stored.
        mTitleTxtView.setText(SharedUtil.getString(getContext(), "schoolName", "e智教"));
        if (isStudentType) {
            mTitleTxtView.setTextColor(getResources().getColor(R.color.text_color_01));
            mTitleTxtView.setBackgroundResource(R.color.white);
        }

        mScrollingView = (ScrollViewExtend) root.findViewById(R.id.home_scrollview);

        mAnimCircleIndicator = (InfiniteIndicatorLayout) root.findViewById(R.id.home_adv);

        ViewGroup.LayoutParams params = mAnimCircleIndicator.getLayoutParams();
        // Banner height is a quarter of the screen height plus a tenth of the min_size dimension.
        // For example, a 1920px screen with min_size at 40px gives 480 + 4 = 484px.
        params.height = AppUtil.getScreenHeight(getContext()) / 4 + (int) (getResources().getDimension(R.dimen.min_size) / 10);
        mAnimCircleIndicator.setLayoutParams(params);
        mInnerLineGridView = (InnerLineGridView) root.findViewById(R.id.func_gridview);
        mInnerLineGridView.setFocusable(false);
        mInnerLineGridView.setDrawLine(true);
        mHomeAdapter = new GridAdapter(mInnerLineGridView, R.layout.layout_main_function_item);
        mInnerLineGridView.setAdapter(mHomeAdapter);
        // The popup window is built once per fragment instance. init reads the display size and
        // status-bar height from the activity.
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(getActivity());
            mMoreWindow.init();
        }

        mTopicParent = (RelativeLayout) root.findViewById(R.id.topic_parent);
        mTopicTitle = (ImageView) root.findViewById(R.id.topic_icon);
        mTopicTitle.setImageResource(R.drawable.es_topic_icon);
        marquee_view = (ViewFlipper) root.findViewById(R.id.marquee_view);
        magicIndicatorShow = (MagicIndicator) root.findViewById(R.id.tab_indicator);
        // Called for both the inline and the sticky indicator, so each shows the same two tabs and
        // a click on either moves both.
        initMagicIndicatorTab(root, magicIndicatorShow);
        refresh_lin = (LinearLayout) root.findViewById(R.id.refresh_lin);
        refresh_lin_tv = (TextView) root.findViewById(R.id.refresh_lin_tv);
        refresh_lin_iv = (ImageView) root.findViewById(R.id.refresh_lin_iv);
        refresh_lin.setOnClickListener(this);
        refresh_lin_tv.setOnClickListener(this);
        refresh_lin_iv.setOnClickListener(this);

        banner_and_menu_layout = (LinearLayout) root.findViewById(R.id.banner_and_menu_layout);
        // measure(0, 0) passes unspecified specs, which gives the header's natural height before
        // layout. For example, 800px measured plus 100dp at density 3 (300px) makes headHeight
        // 1100.
        banner_and_menu_layout.measure(0, 0);
        headHeight = banner_and_menu_layout.getMeasuredHeight();
        headHeight = headHeight + DensityUtil.dip2px(getContext(), 100);
        LogUtils.i("测量获取的高度：" + headHeight);
        // The header takes focus in touch mode so that focus starts at the top block rather than
        // on the non-focusable grid or news list below it.
        banner_and_menu_layout.requestFocus();
        banner_and_menu_layout.setFocusableInTouchMode(true);
        banner_and_menu_layout.requestFocusFromTouch();

        head_scl_layout = (NewMainHeadLayout) root.findViewById(R.id.head_scl_layout);
        // The sticky layout may be absent. Then indicator_scl_layout and refresh_linScl stay null,
        // and onScrolled skips the sticky-tab logic.
        sclViewLayout = head_scl_layout.getScl_layout();
        if (sclViewLayout != null) {
            indicator_scl_layout = (LinearLayout) sclViewLayout.findViewById(R.id.indicator_scl_layout);
            magicIndicatorScl = (MagicIndicator) sclViewLayout.findViewById(R.id.tab_indicator_scl);
            initMagicIndicatorTab(root, magicIndicatorScl);
            refresh_linScl = (LinearLayout) sclViewLayout.findViewById(R.id.refresh_linScl);
            refresh_linScl.setOnClickListener(this);
        }

        // The first call creates and adds both news fragments, then shows the one for clickIndex
        // 0.
        fragmentReplace();

        mNewsTxtView = (TextView) root.findViewById(R.id.main_news_tv);
        mNewsTxtView.setTextColor(getContext().getResources().getColor(R.color.text_color_01));
        mNewsMore = (TextView) root.findViewById(R.id.news_more);
        mNewsListView = (InnerListView) root.findViewById(R.id.news_listView);
        mNewsListView.setFocusable(false);
        // String.format with two %s simply concatenates, for example "3.2.0" and "1" give
        // "3.2.01".
        version = String.format("%s%s", AppUtil.getCurrentVersion(getContext()), PropertiesUtils.findPropertiesByKey(getContext(), "version"));

        // Images are cached in external storage when it is mounted or cannot be removed, and in
        // the internal files directory otherwise.
        try {
            final String cachePath =
                    (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                            || !Utils.isExternalStorageRemovable()) ?
                            getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() :
                            getActivity().getFilesDir().getPath();


            // The folder name is appended directly to the path string, and the directory is
            // created when it does not yet exist.
            externalFilesDir = new File(cachePath + "pictrue1");
            if (!externalFilesDir.exists()) {
                externalFilesDir.mkdirs();
            }

            // 1024 * 1024 * 5 gives a 5,242,880-byte OkHttp disk cache. Any failure above falls
            // back to the default Picasso singleton.
            picasso = new Picasso.Builder(getContext()).downloader(new OkHttpDownloader(externalFilesDir, 1024 * 1024 * 5)).build();
        } catch (Exception e) {
            picasso = Picasso.with(getContext());

        }
    }

    /**
     * Builds a two-title navigator for one indicator. Every title click pushes the same page state
     * into both indicators, stores the index, and swaps the visible news fragment.
     */
    private void initMagicIndicatorTab(View root, MagicIndicator magicIndicator) {
        mDataList = new ArrayList<>();
        mDataList.add("校内新闻");
        mDataList.add("职教头条");

        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Scroll pivot 0.2 keeps the selected title near the left fifth of the bar when the
        // navigator scrolls.
        commonNavigator.setScrollPivotX(0.2f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setTextSize(14);

                Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
                simplePagerTitleView.setTypeface(typeface);
                simplePagerTitleView.setNormalColor(Color.parseColor("#7E8785"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onPageSelected, a settled scroll state (0) and a zero-offset
                        // onPageScrolled together make each indicator render the index as fully
                        // selected without a ViewPager.
                        magicIndicatorShow.onPageSelected(index);
                        magicIndicatorShow.onPageScrollStateChanged(0);
                        magicIndicatorShow.onPageScrolled(index, 0.0f, 0);

                        magicIndicatorScl.onPageSelected(index);
                        magicIndicatorScl.onPageScrollStateChanged(0);
                        magicIndicatorScl.onPageScrolled(index, 0.0f, 0);
                        clickIndex = index;
                        // Swapping fragments here is the only tab switch, since no pager drives
                        // these indicators.
                        fragmentReplace();
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null leaves the bar without an underline indicator, so only the title
                // colours mark the selection.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }

    /**
     * Puts clickIndex into the arguments of the fragment for the current tab, then adds both
     * fragments to content_layout in one transaction. Arguments must be set before the fragments
     * are added.
     */
    private void addfragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager(); // 通过getSupportFragmentManager()方法获得FragmentManager
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); // 调用FragmentManager的beginTransaction()方法获得FragmentTransaction的实例
        Bundle data = new Bundle();
        //传递切换切片的点击事件
        data.putInt("KEY_CLICK_ITEM", clickIndex);
        if (clickIndex == 0) {
            mainNewsFrg.setArguments(data);
        } else {
            mainHeadLinesFrg.setArguments(data);
        }

        fragmentTransaction.add(R.id.content_layout, mainNewsFrg);
        fragmentTransaction.add(R.id.content_layout, mainHeadLinesFrg);
        // commitAllowingStateLoss lets this first add go through even if the activity has already
        // saved its state, at the cost of the transaction not being restorable.
        fragmentTransaction.commitAllowingStateLoss(); // 提交事务
    }

    /**
     * Shows the fragment for clickIndex and hides the other. Both stay attached, so each keeps its
     * list and scroll position across tab switches.
     */
    private void fragmentReplace() {
        // Both fragments are null only on the first call. After that they are reused, so
        // addfragment runs once per fragment instance.
        if (mainNewsFrg == null && mainHeadLinesFrg == null) {
            mainNewsFrg = new MainNewFragment();
            mainHeadLinesFrg = new MainHeadlinesFragment();
            addfragment();
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager(); // 通过getSupportFragmentManager()方法获得FragmentManager
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); // 调用FragmentManager的beginTransaction()方法获得FragmentTransaction的实例
        if (clickIndex == 0) {
            fragmentTransaction.show(mainNewsFrg);
            fragmentTransaction.hide(mainHeadLinesFrg);
            fragmentTransaction.commit(); // 提交事务
        } else {
            fragmentTransaction.hide(mainNewsFrg);
            fragmentTransaction.show(mainHeadLinesFrg);
            fragmentTransaction.commit(); // 提交事务
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page becomes visible to the user, the network state is checked and a toast
        // is shown when it is down.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //判断网络状态
            showNetErrorToast();
        }
    }

    @Override
    protected void initParams() {
        EventBus.getDefault().register(this);
        AppUtil.registBroadcast(getContext(), mHomeHintReceiver, "ANNO_CHANGED", "TASK_CHANGED", "LEAVE_TIP_CHANGED_TEACHER", "JOB_CHANGED", "SHARE_SPACE_CHANGED",
                "LEAVE_TIP_CHANGED", "TASK_CHANGED_NO", "OFFICIAL_DOC_CHANGED", "TRAIN_CHANGED", "TRAIN_REPAIR_CHANGED", "MAIL_CHANGED", "CONFERENCE_CHANGED", "WAGE_SLOARY", "WAGE_SLOARY_NO");

        // The adapter starts with mNewsInfos, which is normally still null here. reqNewsList then
        // supplies the first page of rows.
        newsAdapter = new NewsAdapter(mNewsListView, R.layout.layout_main_news_item, mNewsInfos);
        mNewsListView.setAdapter(newsAdapter);

        reqNewsList();
    }

    @Override
    protected void setListener() {
        mScrollingView.setOnScrollListener(this);
        mTopicParent.setOnClickListener(this);
        mInnerLineGridView.setOnItemClickListener(this);
        mNewsMore.setOnClickListener(this);
        mNewsListView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mTopicParent.getId()) {
            onAnnounceInfoClicked();
            // Opening the notices hides the first page's new badge, the one ANNO_CHANGED made
            // visible.
            if (mTopicNew != null) {
                mTopicNew.setVisibility(View.GONE);
            }
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NOTICE.name(), UMengDataDistribution.ES_MAIN_NOTICE.value());
        } else if (id == mNewsMore.getId()) {
            onNewsInfoMoreClicked();
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NEWS.name(), UMengDataDistribution.ES_MAIN_NEWS.value());
        } else {
            // refresh_linScl is compared before the inline refresh views, so that branch reads the
            // sticky layout's view first.
            if (id == refresh_linScl.getId()) {
                if (clickIndex == 0) {
                    mainNewsFrg.refreshFrgData();
                } else {
                    mainHeadLinesFrg.refreshFrgData();
                }
            } else if (id == refresh_lin.getId()) {
                if (clickIndex == 0) {
                    mainNewsFrg.refreshFrgData();
                } else {
                    mainHeadLinesFrg.refreshFrgData();
                }
            } else if (id == refresh_lin_iv.getId()) {
                if (clickIndex == 0) {
                    mainNewsFrg.refreshFrgData();
                } else {
                    mainHeadLinesFrg.refreshFrgData();
                }
            } else if (id == refresh_lin_tv.getId()) {
                if (clickIndex == 0) {
                    mainNewsFrg.refreshFrgData();
                } else {
                    mainHeadLinesFrg.refreshFrgData();
                }
            }
        }
    }

    @Override
    public void loadData() {
        AppUtil.executeTask(new CacheAsyncTask());
    }

    /**
     * Reloads the persisted codes and sets the hint flag on each grid item whose code matches. For
     * example, stored ["4","19"] against grid codes "1","4","7" marks only code "4".
     */
    private void showRedStatus() {
        statusList = getRedstatusArray(getContext());
        // The loops only ever set hints to true and do not call notifyDataSetChanged. Clearing
        // happens in the click and broadcast paths.
        List<HomeFunctions.HomeFunction> mHomeFunction = mHomeAdapter.getAllData();
        for (int j = 0; j < statusList.size(); j++) {//本地保存
            for (int i = 0; i < mHomeFunction.size(); i++) {//列表数据
                if (statusList.get(j).equals(mHomeFunction.get(i).getCode())) {
                    mHomeFunction.get(i).setShowHint(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolling is resumed here and stopped again in onPause.
        mAnimCircleIndicator.startAutoScroll();
        showRedStatus();
        // Red dots are reapplied and the announcement badge is re-queried on every resume, which
        // picks up changes made on other screens.
        reqNotifyRedList();
    }

    //判断权限集合
    public boolean cheackList(String[] permissionStrings, String permission) {
        if (permissionStrings != null) {
            for (int i = 0; i < permissionStrings.length; i++) {
                if (permission.equals(permissionStrings[i])) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAnimCircleIndicator.stopAutoScroll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        AppUtil.unregistBroadcast(getContext(), mHomeHintReceiver);
        if (mMoreWindow != null) {
            mMoreWindow.dismiss();
            mMoreWindow.destroy();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NoDoubleClickUtils.isDoubleClick()) {//防抖动
            if (parent instanceof InnerLineGridView) {
                HomeFunctions.HomeFunction mHomeFunction = ((HomeFunctions.HomeFunction) ((InnerLineGridView) parent).getAdapter().getItem(position));
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_MODULE.name()+"_"+mHomeFunction.getCode(), UMengDataDistribution.ES_MAIN_MODULE.value()+"_"+mHomeFunction.getName());
                //模块要求的版本高于当前版本时提示更新
                if (compareVersion(mHomeFunction.getVersion(), version) == 1) {
                    checkUpdate(mHomeFunction);
                } else if ("1".equalsIgnoreCase(mHomeFunction.getLinkType())) {
                    if ("0".equalsIgnoreCase(mHomeFunction.getCode())) {
                        showMoreWindow(view);
                    } else {
                        // Clicking one of these codes clears its dot and persists the change. For
                        // other codes, such as "4" and "19", the dot is cleared only through their
                        // "_NO" broadcasts.
                        if("1".equals(mHomeFunction.getCode())
                                ||"6".equals(mHomeFunction.getCode())
                                ||"7".equals(mHomeFunction.getCode())
                                ||"8".equals(mHomeFunction.getCode())
                                ||"9".equals(mHomeFunction.getCode())
                                ||"16".equals(mHomeFunction.getCode())
                                ||"18".equals(mHomeFunction.getCode())
                                ||"17".equals(mHomeFunction.getCode())
                                ||"23".equals(mHomeFunction.getCode())
                        ) {
                            mHomeFunction.setShowHint(false);
                            statusList.remove("" + mHomeFunction.getCode());
                            saveRedstatusArray(getContext(), statusList);
                            mHomeAdapter.notifyDataSetChanged();
                        }
                        onHomeFunctionClicked(mHomeFunction.getName(), mHomeFunction.getCode());
                    }
                } else if ("2".equalsIgnoreCase(mHomeFunction.getLinkType())) {
                    disposeH5ClickOp(mHomeFunction);
                }
            } else if (parent instanceof InnerListView) {
                // Opens the article in the share-capable web page with its content and photo URLs,
                // then reloads the first news page.
                NewsInfo mNewsInfo = ((NewsInfo) ((InnerListView) parent).getAdapter().getItem(position));
                skipToActivity(DetailWebShareActivity.class, new String[]{"KEY_TITLE", "KEY_URL", "KEY_IMG_URL"}, new String[]{"新闻资讯", mNewsInfo.getContentUrl(), mNewsInfo.getPhotoUrl()});

                reqNewsList();
            }
        }
    }

    private void showMoreWindow(View view) {
        if (mMoreWindow != null) {
            // 150 becomes the bottom margin of the popup's close icon.
            mMoreWindow.showMoreWindow(view, 150);
        }
    }

    /**
     * Empties the popup grid at once. It then flattens the module lists of every group, dropping
     * entries named "更多", which is the grid's own more entry. A null or empty input leaves the
     * grid empty.
     */
    private void refreshAllFuncs(List<HomeFunctions.HomeFunction> mAllFuncs) {
        mAllGridAdapter.getAllData().clear();
        mAllGridAdapter.notifyDataSetChanged();

        List<HomeFunctions.HomeFunction> gridData = new ArrayList<>();
        if (mAllFuncs != null && !mAllFuncs.isEmpty()) {

            for (int i = 0; i < mAllFuncs.size(); i++) {
                List<HomeFunctions.HomeFunction> itemFData = mAllFuncs.get(i).getAppModuleSimpleNews();
                if (itemFData != null && itemFData.size() > 0) {
                    for (int j = 0; j < itemFData.size(); j++) {
                        if (!itemFData.get(j).getName().equals("更多")) {
                            gridData.add(itemFData.get(j));
                        }
                    }
                }
            }
            // The adapter is only replaced with the new rows when there is at least one group.
            if (mAllGridAdapter != null) {
                mAllGridAdapter.setData(gridData);
            }
        }


    }

    /**
     * Prompts a non-forced update for a module that needs a newer app. The APK name uses the
     * module's version, and for a client type that is neither teacher nor student the earlier
     * apkName stays.
     */
    private void checkUpdate(HomeFunctions.HomeFunction mHomeFunction) {
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            apkName = "Eschool_Teacher_V" + mHomeFunction.getVersion() + ".apk";
        } else if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            apkName = "Eschool_Student_V" + mHomeFunction.getVersion() + ".apk";
        }
        if (mHomeFunctions != null) {
            VersionInfo mVersionInfo = new VersionInfo();
            if (mHomeFunctions.getAppLatestInfo().getUpdateURL() != null) {
                mVersionInfo.setDownloadUrl(mHomeFunctions.getAppLatestInfo().getUpdateURL());
            }
            // moduleMessage comes from the last UpdataApp call, so the prompt text is empty until
            // a function response has arrived.
            mVersionInfo.setVersionDesc(moduleMessage);
            mVersionInfo.setVersionName(apkName);
            if (mHomeFunctions.getAppLatestInfo().getHtml() != null) {
                mVersionInfo.setHtml(mHomeFunctions.getAppLatestInfo().getHtml());
            }
            UpdateVersionUtil.showPopupWindows(getContext(), mVersionInfo, false, EStudentApplication.getsInstance().getAppId());
        }
    }

    /**
     * 内嵌webview中的点击操作处理
     *
     * @param homeFunction
     */
    private void disposeH5ClickOp(HomeFunctions.HomeFunction homeFunction) {


        if ("29".equals(homeFunction.getCode())
                || "30".equals(homeFunction.getCode())
                || "32".equals(homeFunction.getCode())) {
            // The version re-check matters on the MoreWindow path, whose click handler has no
            // version gate. Shop codes then go to the subclass hook.
            if (!"0".equalsIgnoreCase(homeFunction.getCode())
                    && compareVersion(homeFunction.getVersion(), version) != 1) {
                onHomeFunctionShopClicked(homeFunction.getName(), homeFunction.getCode(), homeFunction.getLinkTarget());
            }
        } else if ("44".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) return;//判断是否是登陆状态
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            // Appends the token and the first school's id. The school list is expected to hold at
            // least one entry.
            i.putExtra("KEY_URL", homeFunction.getLinkTarget() + "?accessToken=" + loginResp.getAccessToken() + "&schoolId=" + loginResp.getSchoolInfo().get(0).getSchoolId());
            startActivity(i);
        } else if ("46".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            // Adds schoolId and uid as a fresh query string.
            skipToActivity(MyBaseWebViewActivity.class,
                    new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{
                            homeFunction.getName(),
                            homeFunction.getLinkTarget() + "?schoolId=" + loginResp.getSchoolInfo().get(0).getSchoolId() + "&uid=" + loginResp.getAccountId()
                    });
        } else if ("47".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            // Starts with "&", so linkTarget must already carry a query. For example, "…/p?a=1"
            // becomes "…/p?a=1&accessToken=…&schoolId=…&accountId=…".
            skipToActivity(MyWarrantyWebViewActivity.class,
                    new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{
                            homeFunction.getName(),
                            homeFunction.getLinkTarget() + "&accessToken=" + loginResp.getAccessToken() + "&schoolId=" + loginResp.getSchoolInfo().get(0).getSchoolId() + "&accountId=" + loginResp.getAccountId()
                    });
        } else if ("48".equals(homeFunction.getCode())
                || "49".equals(homeFunction.getCode())
                || "50".equals(homeFunction.getCode())
                || "55".equals(homeFunction.getCode())
                ) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) return;
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            String UrlHz = "";
            // Code "48" opens linkTarget unchanged. The other three codes in this group get
            // account_id, accessToken and schoolId as a new query.
            if ("48".equals(homeFunction.getCode())) {
                i.putExtra("KEY_URL", homeFunction.getLinkTarget());
            } else {
                UrlHz = "?account_id=" + loginResp.getAccountId() + "&accessToken=" + loginResp.getAccessToken() + "&schoolId=" + loginResp.getSchoolInfo().get(0).getSchoolId();
                i.putExtra("KEY_URL", homeFunction.getLinkTarget() + UrlHz);
            }
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);
        } else if ("53".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            // This module receives the account id under the name studentId.
            String UrlHz = "?accessToken=" + loginResp.getAccessToken() + "&studentId=" + loginResp.getAccountId();
            i.putExtra("KEY_URL", homeFunction.getLinkTarget() + UrlHz);
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);

        } else if ("54".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            // The same token and schoolId suffix as the default branch, but as its own case.
            String UrlHz = "?accessToken=" + loginResp.getAccessToken() + "&schoolId=" + loginResp.getSchoolInfo().get(0).getSchoolId();
            i.putExtra("KEY_URL", homeFunction.getLinkTarget() + UrlHz);
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);

        } else if ("56".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            // The login check only gates access, since the link is opened without extra
            // parameters.
            i.putExtra("KEY_URL", homeFunction.getLinkTarget());
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);

        } else if ("57".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            // Same as code "56", but opened in the warranty web activity.
            Intent i = new Intent(getContext(), MyWarrantyWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            i.putExtra("KEY_URL", homeFunction.getLinkTarget());
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);

        } else if ("58".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            // Identical handling to code "47": a query is appended with "&" and opened in the
            // warranty web activity.
            skipToActivity(MyWarrantyWebViewActivity.class,
                    new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{
                            homeFunction.getName(),
                            homeFunction.getLinkTarget() + "&accessToken=" + loginResp.getAccessToken() + "&schoolId=" + loginResp.getSchoolInfo().get(0).getSchoolId() + "&accountId=" + loginResp.getAccountId()
                    });
        } else if ("69".equals(homeFunction.getCode())
                || "70".equals(homeFunction.getCode())
                || "71".equals(homeFunction.getCode())
                ) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) return;
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            // These three codes open their link as given, after the login check.
            i.putExtra("KEY_URL", homeFunction.getLinkTarget());
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);
        } else {
            // The fallback for every other code is to append accessToken and schoolId with "?" and
            // hide the page title.
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) return;//判断是否是登陆状态
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            String UrlHz = "?accessToken=" + loginResp.getAccessToken() + "&schoolId=" + loginResp.getSchoolInfo().get(0).getSchoolId();
            i.putExtra("KEY_URL", homeFunction.getLinkTarget() + UrlHz);
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        CarsouselInfo mCarouselInfo = (CarsouselInfo) slider.getBundle().getSerializable("KEY_CARSOUSEL");
        if (!TextUtils.isEmpty(mCarouselInfo.getContentUrl())) {
            skipToActivity(DetailWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"}, new String[]{mCarouselInfo.getTitle(), mCarouselInfo.getContentUrl()});
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_BANNER.name(), UMengDataDistribution.ES_MAIN_BANNER.value());
        }
    }

    /**
     * Reads the cache off the main thread so the first paint shows stored data. The network
     * refresh starts only after that paint.
     */
    private class CacheAsyncTask extends AsyncTask<Object, Void, HomeCache> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaiting(null);
        }

        @Override
        protected HomeCache doInBackground(Object... params) {
            return getHomeCache();
        }

        @Override
        protected void onPostExecute(HomeCache result) {
            super.onPostExecute(result);
            // Cached infos and functions are painted before any network result, so an offline
            // start still shows the last known screen.
            refreshHomeInfos(result);
            refreshHomeFunctions(result);

            // The permissions runnable does nothing except queue mHomeFunctionsRunnable, so
            // functions and infos are fetched by separate queued tasks.
            RESTUtil.getRest().executeTask(reqAppRermissionsRunnable);

            RESTUtil.getRest().executeTask(mHomeInfosRunnable);

            // Called after refreshHomeFunctions has set the grid data, so the persisted dots land
            // on the freshly cached items.
            showRedStatus();

        }
    }

    /**
     * These runnables wrap the request methods so they can be queued on the shared REST executor.
     */
    private Runnable mHomeFunctionsRunnable = new Runnable() {
        @Override
        public void run() {
            reqHomeFunctions();
        }
    };

    private Runnable mHomeInfosRunnable = new Runnable() {
        @Override
        public void run() {
            reqHomeInfos();
        }
    };

    private Runnable reqAppRermissionsRunnable = new Runnable() {

        @Override
        public void run() {
            reqAppOpPermissions();
        }
    };

    /**
     * Maps each broadcast action to one module code and sets or clears that item's hint. A code is
     * only added to statusList when the item is currently in the grid. Whatever the action, the
     * list is saved and the grid redrawn afterwards.
     */
    BroadcastReceiver mHomeHintReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            List<HomeFunctions.HomeFunction> mHomeFunction = mHomeAdapter.getAllData();
            if ("ANNO_CHANGED".equals(action)) {
                //信息通告提示
                if (mTopicNew != null) {
                    mTopicNew.setVisibility(View.VISIBLE);
                }
                reqAnnouncementInfo(1, 3);
            } else if ("SHARE_SPACE_CHANGED".equals(action)) {
                // Only student clients mark the code "1" module for this action.
                if (isStudentType) {
                    for (int i = 0; i < mHomeFunction.size(); i++) {
                        if ("1".equals(mHomeFunction.get(i).getCode())) {
                            mHomeFunction.get(i).setShowHint(true);
                            statusList.add("1");
                            break;
                        }
                    }
                }
            } else if ("TASK_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("4".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        // Removing "4" before adding it keeps that code in the list at most once.
                        // The other add branches append without this check.
                        statusList.remove("4");
                        statusList.add("4");
                        break;
                    }
                }
            } else if ("JOB_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("6".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("6");
                        break;
                    }
                }
            } else if ("MAIL_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("7".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("7");
                        break;
                    }
                }
            } else if ("TASK_CHANGED_NO".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("4".equals(mHomeFunction.get(i).getCode())) {
                        // Clearing sets the hint to false and drops the code, the reverse of
                        // TASK_CHANGED.
                        mHomeFunction.get(i).setShowHint(false);
                        statusList.remove("4");
                        break;
                    }
                }
            } else if ("LEAVE_TIP_CHANGED_TEACHER".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("8".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("8");
                        break;
                    }
                }
            } else if ("LEAVE_TIP_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("9".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("9");
                        break;
                    }
                }
            } else if ("OFFICIAL_DOC_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("16".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("16");
                        break;
                    }
                }
            } else if ("TRAIN_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("17".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("17");
                        break;
                    }
                }
            } else if ("TRAIN_REPAIR_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("18".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("18");
                        break;
                    }
                }
            } else if ("CONFERENCE_CHANGED".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("23".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("23");
                        break;
                    }
                }
                //工资报表-无红点
            } else if ("WAGE_SLOARY_NO".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("19".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(false);
                        statusList.remove("19");
                        break;
                    }
                }
                //工资报表
            } else if ("WAGE_SLOARY".equals(action)) {
                for (int i = 0; i < mHomeFunction.size(); i++) {
                    if ("19".equals(mHomeFunction.get(i).getCode())) {
                        mHomeFunction.get(i).setShowHint(true);
                        statusList.add("19");
                        break;
                    }
                }
            }
            // Runs for every received action, including ones that change nothing.
            saveRedstatusArray(getContext(), statusList);
            mHomeAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Fetches the module configuration with page 1, the cached function version, the app version
     * and the token. On a non-empty result it updates apkName and the version prompts, then
     * rewrites the cache file and repaints the grid. A failure falls back to the cached grid.
     */
    private void reqHomeFunctions() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // The network check comes first and also clears the waiting indicator, so an offline call
        // leaves the cached grid in place.
        if (showNetErrorToast()) {
            hideWaiting();
            return;
        }
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }

        Call<HomeFunctions> mCall;


        if (!isPermissionsSuccessful) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("app", "v0.3");
            mCall = mRestService.getHomeFunctions(1, mHomeFunVersion, AppUtil.getCurrentVersion(getContext()), mLoginResp.getAccessToken());
            LogUtils.i("权限 请求失败 调用v3接口");
        } else {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("app", "v0.4");
            mCall = mRestService.getHomeFunctionsV4(1, mHomeFunVersion, AppUtil.getCurrentVersion(getContext()), "lhzd_app", mLoginResp.getAccessToken());
            LogUtils.i("权限 请求成功 调用v4接口");
        }

        mCall.enqueue(new retrofit.Callback<HomeFunctions>() {
            @Override
            public void onResponse(Response<HomeFunctions> response, Retrofit retrofit) {
                // Starting from a new object means an unsuccessful response yields an empty
                // configuration rather than keeping the previous one.
                mHomeFunctions = new HomeFunctions();
                if (response.isSuccess()) {
                    mHomeFunctions = response.body();
                    UpdataApp(mHomeFunctions.getAppLatestInfo());
                } else {
                    LogUtils.i("接口获取错误原因：" + response.errorBody());
                }
                HomeCache mHomeCache = getHomeCache();//Home File Cache
                if (mHomeFunctions != null && !mHomeFunctions.isHomeFuncEmpty()) {
                    if (!isPermissionsSuccessful) {
                        // Without the permission path the whole response is cached unfiltered.
                        mHomeCache.setAllHomeFunctions(mHomeFunctions);//notify cacheData
                    } else {
                        disposePermissionDataRemove(mHomeCache);
                    }

                    // The cache file name is the HomeCache class name plus "_" and the account
                    // type value, matching getHomeCache. Teacher and student data therefore never
                    // share one file.
                    String cacheFileName = String.format("%s_%d", HomeCache.class.getName(), AppUtil.getAccountType(getContext()).value());
                    AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
                    refreshHomeFunctions(mHomeCache);//notify cacheView
                }
                // The waiting indicator is cleared on every response, whether or not the grid
                // changed.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                refreshHomeFunctions(getHomeCache());
                hideWaiting();
            }
        });
    }

    /**
     * 从app权限接口获取的模块数据中过滤掉权限列表中不存在的数据
     * @param mHomeCache
     */
    private void disposePermissionDataRemove(HomeCache mHomeCache) {
        Map<String,AppResourcesEntity> permissionsMap = (Map<String,AppResourcesEntity>)AppUtil.getKey_PermissionsMap(getActivity());
        //移除权限列表中不存在的模块
        if(mHomeFunctions.getHomePageModules()!=null){//首页自定义功能菜单
            Iterator<HomeFunctions.HomeFunction> homeIterator = mHomeFunctions.getHomePageModules().iterator();
            // Removal goes through the iterator so the list can shrink while it is being walked.
            while(homeIterator.hasNext()){
                HomeFunctions.HomeFunction homeFunction = homeIterator.next();
                if(!permissionsMap.containsKey(homeFunction.getName()+homeFunction.getCode())){
                    LogUtils.i("自定义首页菜单删除的数据为："+homeFunction.toString());
                    homeIterator.remove();
                }
            }
        }
        if(mHomeFunctions.getModules()!=null){
            for(int i=0; i<mHomeFunctions.getModules().size(); i++){
                Iterator<HomeFunctions.HomeFunction> allIterator = mHomeFunctions.getModules().get(i).getAppModuleSimpleNews().iterator();
                while(allIterator.hasNext()){
                    HomeFunctions.HomeFunction allFunction = allIterator.next();
                    if(!permissionsMap.containsKey(allFunction.getName()+allFunction.getCode())){
                        LogUtils.i("全部菜单删除的数据为："+allFunction.toString());
                        allIterator.remove();
                    }
                }
            }
        }
        // The filtered object replaces the cached functions. The caller saves the file.
        mHomeCache.setAllHomeFunctions(mHomeFunctions);//notify cacheData
    }
    /**
     * Shared by UpdataApp and checkUpdate, so whichever ran last decides the file name in a
     * prompt.
     */
    private  String apkName;
    /**
     * Stores the latest version, update URL (an empty string when absent) and update HTML in
     * shared storage. It prompts when the installed version is older, for example "3.1.0" against
     * "3.2" compares as -1. The prompt is forced when the server marks the update as forced.
     */
    private void UpdataApp(HomeFunctions.AppLatestInfo latestInfo) {
        if (latestInfo != null) {
            if (!isStudentType) {
                apkName = "Eschool_Teacher_V" + latestInfo.getLatestVersion() + ".apk";
            } else {
                apkName = "Eschool_Student_V" + latestInfo.getLatestVersion() + ".apk";
            }
            moduleMessage = latestInfo.getModuleMessage();
            SharedUtil.putString(getContext(), "version", latestInfo.getLatestVersion());
            if (latestInfo.getUpdateURL() != null) {
                SharedUtil.putString(getContext(), "updateUrl", latestInfo.getUpdateURL());
            } else {
                SharedUtil.putString(getContext(), "updateUrl", "");
            }
            if (latestInfo.getHtml() != null) {
                SharedUtil.putString(getContext(), "updateHtml", latestInfo.getHtml());

            }
            if (compareVersion(version, latestInfo.getLatestVersion()) == -1) {
                boolean isMustUpdate = false;
                if (latestInfo.isForceUpdate()) {
                    isMustUpdate = true;
                }
                VersionInfo mVersionInfo = new VersionInfo();
                mVersionInfo.setDownloadUrl(latestInfo.getUpdateURL());
                mVersionInfo.setVersionDesc(latestInfo.getPromptMessage());
                mVersionInfo.setVersionName(apkName);
                if (latestInfo.getHtml() != null) {
                    mVersionInfo.setHtml(latestInfo.getHtml());
                }

                // The application context of the activity is used when the fragment has no
                // context.
                if (getContext() != null) {
                    UpdateVersionUtil.showPopupWindows(getContext(), mVersionInfo, isMustUpdate, EStudentApplication.getsInstance().getAppId());
                } else {
                    UpdateVersionUtil.showPopupWindows(getActivity().getApplicationContext(), mVersionInfo, isMustUpdate, EStudentApplication.getsInstance().getAppId());
                }
            }
        }
    }


    /**
     * Fetches banners, announcements, hot majors and approval counts, writes them into the
     * per-account cache, repaints, then reveals the page. A missing login returns before any of
     * this, leaving the loading view up.
     */
    private void reqHomeInfos() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetErrorToast()) {
            hideWaiting();
            return;
        }
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("home", "v0.2");//V 0.2
        Call<HomeInfos> mCall = mRestService.getHomeInfosV2(mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<HomeInfos>() {

            @Override
            public void onResponse(Response<HomeInfos> response, Retrofit retrofit) {
                HomeInfos mHomeInfos = null;
                if (response.isSuccess()) {
                    mHomeInfos = response.body();
                } else {
                    LogUtils.i("接口获取错误原因：" + response.errorBody());
                }
                HomeCache mHomeCache = getHomeCache();//Home File Cache
                if (mHomeInfos != null) {
                    mHomeCache.setHomeInfos(mHomeInfos);//notify cacheData
                    String cacheFileName = String.format("%s_%d", HomeCache.class.getName(), AppUtil.getAccountType(getContext()).value());
                    AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
                    // A positive approval count marks the code "4" item directly. It does not go
                    // into statusList or shared storage, and the grid is not redrawn here.
                    if (mHomeInfos.getApprovalTask() > 0) {
                        for (int i = 0; i < mHomeAdapter.getAllData().size(); i++) {
                            if ("4".equals(mHomeAdapter.getAllData().get(i).getCode())) {
                                mHomeAdapter.getAllData().get(i).setShowHint(true);
                                break;
                            }
                        }
                    }
                }
                // Repaints from the cache even after a failed response, so the last stored data
                // stays on screen.
                refreshHomeInfos(mHomeCache);//notify cacheView
                firstLoadingAmin();

            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                refreshHomeInfos(getHomeCache());
                firstLoadingAmin();
            }
        });
    }

    /**
     * Plays a 100 ms fade to full opacity on the home layout. Afterwards it swaps the loading
     * spinner for the content and installs a layout animation that fades children in over 2000 ms,
     * each starting 0.1 of that later than the last.
     */
    private void firstLoadingAmin() {
        home_Layout.animate().alpha(0.0f).alpha(1f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached while the animation ran, and then the swap
                // is skipped.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_layout.setVisibility(View.GONE);
                        main_avloading.hide();
                        home_Layout.setVisibility(View.VISIBLE);
                        AnimationSet animationSet = new AnimationSet(true);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        animationSet.addAnimation(alphaAnimation);
                        animationSet.setDuration(2000);
                        LayoutAnimationController lac = new LayoutAnimationController(animationSet, 0.1f);
                        home_Layout.setLayoutAnimation(lac);
                    }
                });
            }
        });

    }

    /**
     * Loads one page of announcements into the strip. The service takes the page size before the
     * page number, so (1, 3) asks for the first page of three.
     */
    private void reqAnnouncementInfo(int nextPage, int pageSize) {

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("announcement");
        Call<ListResp<AnnouncementInfo>> mCall = mRestService.getAnnouncementInfo(mLoginResp.getAccessToken(), pageSize, nextPage);
        mCall.enqueue(new retrofit.Callback<ListResp<AnnouncementInfo>>() {

            @Override
            public void onResponse(Response<ListResp<AnnouncementInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<AnnouncementInfo> mListResp = response.body();
                    if (mListResp != null) {
                        List<AnnouncementInfo> mAnnouncementInfos = mListResp.getRows();
                        refreshAnnouncementInfo(mAnnouncementInfos);
                    }
                } else {
                    LogUtils.i("接口获取错误原因：" + response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }


    /*****************************消息中心*****************************************************/
    //信息通知
    private void reqNotifyRedList() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {

            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("announcement");
        Call<Map<String,String>> mCall = mRestService.getNotifyRedList(mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<Map<String,String>>() {

            @Override
            public void onResponse(Response<Map<String,String>> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()) {
                    Map<String,String> resultMap = response.body();
                    // This repeats the outer success check, so the inner else branch is never
                    // reached.
                    if (response.isSuccess()) {
                        int singleNum = DataConvertUtils.IntIsNullConvert(DataConvertUtils.StringIsNullConvert(resultMap.get("dataId"),""),0);
                        LogUtils.i("通知公告红点数："+singleNum);
                        if(singleNum>0){
                            LogUtils.i("通知公告红点数 大于0，显示红点");
                            main_red_tv.setVisibility(View.VISIBLE);
                        }else{
                            LogUtils.i("通知公告红点数 小于等于0，不显示红点");
                            main_red_tv.setVisibility(View.GONE);
                        }
                    }else{
                        LogUtils.i("接口获取错误原因：" + response.errorBody());
                    }
                } else {
                    LogUtils.i("接口获取错误原因：" + response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.i("接口获取错误原因：" + throwable.toString());
            }
        });
    }

    /**
     * 消息红点列表数
     * @param notifyRedNum
     */
    private void reqMessageRedList(final String notifyRedNum) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {

            return;
        }
        RESTService mRestService = RESTUtil.getRest().getUCService();
        Call<Map<String,String>> mCall = mRestService.getMessageRedList(mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<Map<String,String>>() {

            @Override
            public void onResponse(Response<Map<String,String>> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()) {
                    Map<String,String> resultMap = response.body();
                    String messageRedNum = DataConvertUtils.StringIsNullConvert(resultMap.get("dataId"),"");
                    int sunNum  = DataConvertUtils.IntIsNullConvert(notifyRedNum, 0) + DataConvertUtils.IntIsNullConvert(messageRedNum, 0);
                    LogUtils.i("红点总和："+sunNum);
                    if(sunNum>0){
                        LogUtils.i("红点总和大于0，显示红点");
                        main_red_tv.setVisibility(View.VISIBLE);
                    }else{
                        LogUtils.i("红点总和小于等于0，不显示红点");
                        main_red_tv.setVisibility(View.GONE);
                    }
                } else {
                    LogUtils.i("接口获取错误原因：" + response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.i("接口获取错误原因：" + throwable.toString());
            }
        });
    }

    /******************************************************************************************/
    private void reqHeadlinesList() {
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083();
        Call<ListResp<NewsInfo>> mCall = mRestService.getHeadlinesInfo(mLoginResp.getAccessToken(), 10, 1);
        mCall.enqueue(new retrofit.Callback<ListResp<NewsInfo>>() {

            @Override
            public void onResponse(Response<ListResp<NewsInfo>> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()) {
                    ListResp<NewsInfo> mListResp = response.body();
                    if (mListResp != null) {
                        mNewsInfos = mListResp.getRows();
                    }
                } else {
                    LogUtils.i("接口获取错误原因：" + response.errorBody());
                }
                // After an unsuccessful response the previous list is rendered again.
                refreshNews(mNewsInfos);
            }

            @Override
            public void onFailure(Throwable throwable) {

                hideWaiting();
                LogUtils.i("接口获取错误原因：" + throwable.toString());
            }
        });
    }

    /**
     * 判断是否是数字，验证二维码结果是否是合法结果
     */
    public boolean isAllNumer(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 请求首页功能模块
     */
    private void reqAppOpPermissions() {
        RESTUtil.getRest().executeTask(mHomeFunctionsRunnable);
    }

    /**
     * 请求新闻列表
     */
    private void reqNewsList() {
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("news");
        Call<ListResp<NewsInfo>> mCall = mRestService.getNewsInfo(mLoginResp.getAccessToken(), 10, 1);
        mCall.enqueue(new retrofit.Callback<ListResp<NewsInfo>>() {

            @Override
            public void onResponse(Response<ListResp<NewsInfo>> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()) {
                    ListResp<NewsInfo> mListResp = response.body();
                    if (mListResp != null) {
                        mNewsInfos = mListResp.getRows();
                    }
                } else {
                    LogUtils.i("接口获取错误原因：" + response.errorBody());
                }
                refreshNews(mNewsInfos);
            }

            @Override
            public void onFailure(Throwable throwable) {

                hideWaiting();
                LogUtils.i("接口获取错误原因：" + throwable.toString());
            }
        });
    }

    /**
     * Repaints the banner and the announcement strip only when their lists are non-empty. An empty
     * response therefore leaves the previous slides and pages showing. Hot majors are only stored.
     */
    private void refreshHomeInfos(HomeCache mHomeCache) {
        if (mHomeCache != null) {
            HomeInfos mHomeInfos = mHomeCache.getHomeInfos();
            if (mHomeInfos != null) {
                if (!mHomeInfos.isCarsouselsEmpty()) {
                    mCarsouselInfo = mHomeInfos.getCarsousels();
                    refreshCarsousel(mCarsouselInfo);
                }
                if (!mHomeInfos.isAnnouEmpty()) {
                    refreshAnnouncementInfo(mHomeInfos.getAnnou());
                }
                mHotMajorInfos = mHomeInfos.getHot();
            }
        }
    }

    private void refreshHomeFunctions(HomeCache mHomeCache) {
        if (mHomeCache != null) {
            // The version is taken even when the list is empty, so the next request still reports
            // what the cache holds.
            mHomeFunVersion = mHomeCache.getFucntionVersion();
            List<HomeFunctions.HomeFunction> homeFunctions = mHomeCache.getMainHomeFunctions();
            // An empty module list keeps whatever the grid already shows.
            if (!homeFunctions.isEmpty()) {
                mHomeAdapter.setData(homeFunctions);

            }
        }
    }

    /**
     * Returns the cached HomeCache for the current account type, or a new empty one when no file
     * exists. Callers never receive null. It is called both from background tasks and on the main
     * thread.
     */
    private HomeCache getHomeCache() {
        String cacheFileName = String.format("%s_%d", HomeCache.class.getName(), AppUtil.getAccountType(getContext()).value());
        HomeCache mHomeCache = (HomeCache) AppUtil.getCacheResp(getContext(), cacheFileName);
        if (mHomeCache == null) {
            mHomeCache = new HomeCache();
        }
        return mHomeCache;
    }

    private class GridAdapter extends CommonAdapter<HomeFunctions.HomeFunction> {
        public GridAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        /**
         * Loads the module icon through the shared Picasso instance, using the default image when
         * no icon is set or loading fails. The red-dot view follows the item's hint flag.
         */
        @Override
        public void convert(ViewHolder mHolder, HomeFunctions.HomeFunction item, boolean isScrolling) {
            ImageView imageView = (ImageView) mHolder.getView(R.id.func_icon);
            if (TextUtils.isEmpty(item.getIcon())) {
                picasso.load(R.drawable.app_defaultimg).into(imageView);
            } else {
                picasso.load(item.getIcon()).error(R.drawable.app_defaultimg).into(imageView);
            }

            mHolder.setText(R.id.func_name, item.getName())
                    .setVisible(R.id.func_hint, item.isShowHint());
        }
    }

    /**
     * EventBus matches on the raw DataChanged type, so every DataChanged reaches both subscribers
     * here. Each checks the message type itself. With the default thread mode it runs on the
     * posting thread. A Bundle without KEY_MAIN_FUNC_MGR reads as false and is ignored.
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Object msg = ((DataChanged<?>) event).getMsg();
        if (!(msg instanceof Bundle)) {
            return;
        }
        boolean mDataChanged = event.getMsg().getBoolean("KEY_MAIN_FUNC_MGR");
        if (mDataChanged) {
            refreshHomeFunctions(getHomeCache());
        }

    }

    /**
     * Both headers use hysteresis. The title appears at scrollY 240 and hides only back at 0 or
     * less. The sticky tab appears at headHeight and hides at headHeight minus 30dp, for example
     * 1100 and 1010 at density 3.
     */
    @Override
    public void onScrolled(int scrollY) {
        //判断标题是否已经处理了显示状态的变化
        if (mTitleState) {//已经处于显示状态
            if (scrollY <= 0) {
                mTitleState = false;
            }
        } else {//处于隐藏状态
            if (scrollY >= TITLE_OFFSETHEIGHT) {
                mTitleState = true;
            }
        }
        mTitleTxtView.setVisibility(mTitleState ? View.VISIBLE : View.GONE);
        if(mTabState){
            if(scrollY<=headHeight-DensityUtil.dip2px(getContext(),30)){
                mTabState=false;
            }
        }else{
            if(scrollY>=headHeight){
                mTabState=true;
            }
        }
        if(indicator_scl_layout!=null){
            // While the sticky tab shows, the scroll view intercepts and the active tab's list
            // reports edge scrolls back through onFrgScrolled.
            indicator_scl_layout.setVisibility(mTabState?View.VISIBLE:View.GONE);
            if(clickIndex==0){
                if(indicator_scl_layout.getVisibility()==View.VISIBLE){
                    mScrollingView.setIntercept(true);
                    //给listview设置这个方法↓
                    mainNewsFrg.getListView().setOnHeadOrFooterScrollListener(this);
                }else{
                    mScrollingView.setIntercept(false);
                }
            }else{
                if(indicator_scl_layout.getVisibility()==View.VISIBLE){
                    mainHeadLinesFrg.getListView().setOnHeadOrFooterScrollListener(this);
                    mScrollingView.setIntercept(true);
                }else{
                    mScrollingView.setIntercept(false);
                }
            }
        }
    }

    /**
     * A result of 0 from the inner list releases interception, so the outer scroll view takes over
     * scrolling again.
     */
    @Override
    public void onFrgScrolled(int scrollResule) {
        if(scrollResule == 0){
            mScrollingView.setIntercept(false);
        }
    }


    /**
     * Full-screen popup listing all modules over a blurred screenshot of the activity. Its
     * children slide in and out in staggered order, and tv_more_bj opens the module manager.
     */
    public class MoreWindow extends PopupWindow implements View.OnClickListener {
        private String TAG = MoreWindow.class.getSimpleName();
        private int mHeight;
        private int mWidth;
        Activity mContext;
        private int statusBarHeight;
        private Bitmap mBitmap = null;
        private Bitmap overlay = null;
        private Handler mHandler = new Handler();


        public MoreWindow(Activity context) {
            mContext = context;
        }

        /**
         * Must run before showMoreWindow, because the status-bar height is the vertical offset of
         * the popup. Window size is the full display in pixels.
         */
        public void init() {

            Rect frame = new Rect();
            mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;

            DisplayMetrics metrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            mWidth = metrics.widthPixels;
            mHeight = metrics.heightPixels;
            this.setWidth(mWidth);
            this.setHeight(mHeight);

        }


        /**
         * 对屏幕进行截图，然后处理，返回处理后的图像
         *
         * @return
         */
        private Bitmap blur() {
            if (null != overlay) {
                return overlay;
            }
            long startMs = System.currentTimeMillis();

            View view = mContext.getWindow().getDecorView();

            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            mBitmap = view.getDrawingCache();

            float scaleFactor = 8;  //图片缩放比例；
            float radius = 10;      //模糊程度

            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(overlay);
            canvas.scale(1 / scaleFactor, 1 / scaleFactor);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(mBitmap, 0, 0, paint);
            // The drawing cache is switched off again once its bitmap has been drawn into the
            // overlay.
            view.setDrawingCacheEnabled(false);

            overlay = FastBlur.doBlur(overlay, (int) radius, true);

            Log.i(TAG, "blur time is:" + (System.currentTimeMillis() - startMs));

            return overlay;
        }

        /**
         * Combines a 300 ms slide between the given offsets with a 100 ms settle from -10 to 2px
         * starting at 250 ms. The listener methods are empty.
         */
        private Animation showAnimation1(final View view, int fromY, int toY) {
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation go = new TranslateAnimation(0, 0, fromY, toY);
            go.setDuration(300);
            TranslateAnimation go2 = new TranslateAnimation(0, 0, -10, 2);
            go2.setDuration(100);
            go2.setStartOffset(250);
            set.addAnimation(go2);
            set.addAnimation(go);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return set;

        }

        /**
         * Each call inflates a fresh layout and rebuilds the grid and adapter, then starts the
         * staggered entry. A background drawable is set together with outside-touchable and
         * focusable, so a tap outside the popup or Back closes it.
         */
        public void showMoreWindow(View view, int offset) {
            ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.dialog_pop_newstudent_mainfrg_more_window, null);
            this.setContentView(layout);
            initMoreDialog(layout, offset);
            showAnimation(layout);

            this.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), blur()));
            this.setOutsideTouchable(true);
            this.setFocusable(true);
            showAtLocation(view, Gravity.BOTTOM, 0, statusBarHeight);
        }

        /**
         * Places the close icon with the given bottom margin, a 200px top margin and an 18px left
         * margin. It wires the module grid, then loads the grouped modules from the cache in the
         * background.
         */
        private void initMoreDialog(final ViewGroup layout, int offset) {

            ImageView close = (ImageView) layout.findViewById(R.id.center_music_window_close);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = offset;
            params.topMargin = 200;
            params.leftMargin = 18;

            close.setLayoutParams(params);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MoreWindow.this.isShowing()) {
                        closeAnimation(layout);
                    }
                }
            });

            mAllFuncGridView = (InnerLineGridView) layout.findViewById(R.id.all_func_gridview);
            mAllFuncGridView.setFocusable(false);
            mAllFuncGridView.setDrawLine(false);
            mAllGridAdapter = new AllGridAdapter(mAllFuncGridView, R.layout.layout_es_functions_more_item);
            mAllFuncGridView.setAdapter(mAllGridAdapter);
            mAllFuncGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Same dispatch as the main grid, without the version gate or red-dot
                    // clearing. A link-type "1" item with code "0" is ignored here.
                    if (!NoDoubleClickUtils.isDoubleClick()) {//防抖动
                        HomeFunctions.HomeFunction homeFunction = (HomeFunctions.HomeFunction) parent.getItemAtPosition(position);
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_MODULE.name()+"_"+homeFunction.getCode(), UMengDataDistribution.ES_MAIN_MODULE.value()+"_"+homeFunction.getName());

                        if ("1".equalsIgnoreCase(homeFunction.getLinkType())) {
                            if (!"0".equalsIgnoreCase(homeFunction.getCode())) {
                                onHomeFunctionClicked(homeFunction.getName(), homeFunction.getCode());
                            }
                        } else if ("2".equalsIgnoreCase(homeFunction.getLinkType())) {
                            disposeH5ClickOp(homeFunction);
                        }
                    }

                }
            });
            AppUtil.executeTask(new CacheAsyncTaskMore());


        }

        /**
         * Hides every child except the close icon, then slides each up from 600px after i * 50 ms.
         * The third child, i = 2, starts at 100 ms. KickBackAnimator shapes the slide.
         */
        private void showAnimation(ViewGroup layout) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                final View child = layout.getChildAt(i);
                if (child.getId() == R.id.center_music_window_close) {
                    continue;
                }
                // Children get this window as their click listener, which is how tv_more_bj
                // reaches onClick.
                child.setOnClickListener(this);
                child.setVisibility(View.INVISIBLE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        child.setVisibility(View.VISIBLE);
                        ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 600, 0);
                        fadeAnim.setDuration(300);
                        KickBackAnimator kickAnimator = new KickBackAnimator();
                        kickAnimator.setDuration(150);
                        fadeAnim.setEvaluator(kickAnimator);
                        fadeAnim.start();
                    }
                }, i * 50);
            }
        }

        /**
         * Slides children down 600px in reverse order, each (count - i - 1) * 30 ms late. With
         * four children, child 3 starts at 0 ms and child 0 at 90 ms. The window is dismissed only
         * through the show_grid_lin child's timer.
         */
        private void closeAnimation(ViewGroup layout) {
            for (int i = 0; i < layout.getChildCount(); i++) {
                final View child = layout.getChildAt(i);
                if (child.getId() == R.id.center_music_window_close) {
                    continue;
                }
                child.setOnClickListener(this);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        child.setVisibility(View.VISIBLE);
                        ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 0, 600);
                        fadeAnim.setDuration(200);
                        KickBackAnimator kickAnimator = new KickBackAnimator();
                        kickAnimator.setDuration(100);
                        fadeAnim.setEvaluator(kickAnimator);
                        fadeAnim.start();
                        fadeAnim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                child.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
                    }
                }, (layout.getChildCount() - i - 1) * 30);
                // Dismissal is timed after that child's slide. For example, with four children and
                // show_grid_lin at i = 1, it fires at 3 * 30 + 80 = 170 ms.
                if (child.getId() == R.id.show_grid_lin) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MoreWindow.this.dismiss();
                        }
                    }, (layout.getChildCount() - i) * 30 + 80);
                }

            }
        }

        @Override
        public void onClick(View view) {
            // The manager activity class is resolved through ClassUtil, and the popup closes as
            // the manager opens.
            if (view.getId() == R.id.tv_more_bj) {
                skipToActivity(ClassUtil.getAbsoluteClass(getContext(), FunctionManagerActivity.class));
                this.dismiss();
            }
        }

        /**
         * Reads the cache off the main thread and passes the grouped module data to
         * refreshAllFuncs.
         */
        private class CacheAsyncTaskMore extends AsyncTask<Object, Void, HomeCache> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected HomeCache doInBackground(Object... params) {
                return getHomeCache();
            }

            @Override
            protected void onPostExecute(HomeCache result) {
                super.onPostExecute(result);
                refreshAllFuncs(result.getModulesYSData());
            }
        }

        private class AllGridAdapter extends CommonAdapter<HomeFunctions.HomeFunction> {
            public AllGridAdapter(AbsListView view, int itemLayoutResId) {
                super(view, itemLayoutResId);
            }

            /**
             * Icons are loaded at the dp32 size. The code "0" entry is the one whose func_parent
             * state differs through setInvisible.
             */
            @Override
            public void convert(ViewHolder mHolder, HomeFunctions.HomeFunction item, boolean isScrolling) {
                ImageView imageView = (ImageView) mHolder.getView(R.id.func_icon);

                mHolder.setInvisible(R.id.func_parent, !("0".equalsIgnoreCase(item.getCode())))
                        .setImageIconUrl(R.id.func_icon, item.getIcon(), (int) ESMainStudentFragment.this.getResources().getDimension(R.dimen.dp32))
                        .setText(R.id.func_name, item.getName());
            }
        }

        /**
         * Recycles both bitmaps and nulls them so the next blur() captures a new screenshot.
         * System.gc only hints a collection.
         */
        public void destroy() {
            if (null != overlay) {
                overlay.recycle();
                overlay = null;
                System.gc();
            }
            if (null != mBitmap) {
                mBitmap.recycle();
                mBitmap = null;
                System.gc();
            }
        }
    }

    private class NewsAdapter extends CommonAdapter<NewsInfo> {
        public NewsAdapter(AbsListView view, int itemLayoutResId, List<NewsInfo> mDatas) {
            super(view, itemLayoutResId, mDatas);
        }

        /**
         * Fills title, date, digest, read count with its suffix, and photo from the NewsInfo.
         */
        @Override
        public void convert(ViewHolder mHolder, NewsInfo item, boolean isScrolling) {
            ImageView view = (ImageView) mHolder.getView(R.id.news_pic);

            mHolder.setText(R.id.news_title, item.getTitle())
                    .setText(R.id.news_date, item.getCreateDateTime())
                    .setText(R.id.news_desc, item.getDigest())
                    .setText(R.id.news_count, item.getReadCount() + "阅读")
                    .setImagePicUrl(R.id.news_pic, item.getPhotoUrl());

        }
    }

    /**
     * Rebuilds the carousel, one slide per entry with a banner placeholder for empty or failed
     * images. Each entry is stored in its slide's bundle for onSliderClick. It then styles the dot
     * indicator and restarts auto-scroll.
     */
    private void refreshCarsousel(List<CarsouselInfo> mCarsouselInfos) {
        mAnimCircleIndicator.removeAllSlider();
        for (CarsouselInfo mCarouselInfo : mCarsouselInfos) {
            CarsouselView mCarsouselView = new CarsouselView(getContext(), picasso);
            mCarsouselView.showImageResForEmpty(R.drawable.pic_banner);
            mCarsouselView.showImageResForError(R.drawable.pic_banner);
            mCarsouselView.isShowErrorView(true);
            mCarsouselView.image(mCarouselInfo.getPhotoUrl())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            mCarsouselView.getBundle().putSerializable("KEY_CARSOUSEL", mCarouselInfo);
            mAnimCircleIndicator.addSlider(mCarsouselView);
        }
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        CircleIndicator mCircleIndicator = (CircleIndicator) mAnimCircleIndicator.getPagerIndicator();
        // Density falls back to 1 if resources cannot be read, so the dot radius is then 3px
        // instead of, say, 9px at density 3.
        float density = 1;
        try {
            Resources mResources = getContext().getResources();
            density = mResources.getDisplayMetrics().density;
        } catch (Exception e) {

        }
        mCircleIndicator.setBackgroundColor(Color.TRANSPARENT);
        mCircleIndicator.setRadius(3 * density);
        mCircleIndicator.setPageColor(Color.parseColor("#50eeeeee"));
        mCircleIndicator.setFillColor(Color.WHITE);
        mCircleIndicator.setStrokeColor(Color.TRANSPARENT);
        mCircleIndicator.setStrokeWidth(0);

        mAnimCircleIndicator.notifyAdaptor();
        mAnimCircleIndicator.requestLayout();
        mAnimCircleIndicator.startAutoScroll();

    }

    private void refreshNews(List<NewsInfo> mNews) {
        newsAdapter.setData(mNews);
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Fills up to three marquee pages from the first three entries and returns at once for null or
     * empty input. Flip animations are set once there are at least two entries, by the second or
     * third block, and a single entry gets none.
     */
    private void refreshAnnouncementInfo(final List<AnnouncementInfo> mAnnouncementInfos) {
        if (mAnnouncementInfos == null || mAnnouncementInfos.size() == 0) {
            return;
        }
        if (mAnnouncementInfos.size() > 0 && mAnnouncementInfos.get(0) != null) {
            if (view1 == null) {
                view1 = View.inflate(getContext(), R.layout.layout_notify, null);
                marquee_view.addView(view1);
                mTopicDesc = (TextView) view1.findViewById(R.id.topic_desc);
                topic_time = (TextView) view1.findViewById(R.id.topic_time);
                mTopicNew = (ImageView) view1.findViewById(R.id.topic_new);
            }
            mTopicDesc.setText(mAnnouncementInfos.get(0).getTitle());
            topic_time.setText(mAnnouncementInfos.get(0).getCreateDateTime());
        }

        if (mAnnouncementInfos.size() > 1 && mAnnouncementInfos.get(1) != null) {
            if (view2 == null) {
                view2 = View.inflate(getContext(), R.layout.layout_notify, null);
                marquee_view.addView(view2);
                mTopicDesc2 = (TextView) view2.findViewById(R.id.topic_desc);
                topic_time2 = (TextView) view2.findViewById(R.id.topic_time);
                mTopicNew2 = (ImageView) view2.findViewById(R.id.topic_new);
            }
            mTopicDesc2.setText(mAnnouncementInfos.get(1).getTitle());
            topic_time2.setText(mAnnouncementInfos.get(1).getCreateDateTime());
            if (mAnnouncementInfos.size() < 3) {
                marquee_view.setInAnimation(getContext(), R.anim.anim_notify_in);
                marquee_view.setOutAnimation(getContext(), R.anim.anim_notify_out);
            }

        }


        if (mAnnouncementInfos.size() > 2 && mAnnouncementInfos.get(2) != null) {
            if (view3 == null) {
                view3 = View.inflate(getContext(), R.layout.layout_notify, null);
                marquee_view.addView(view3);
                mTopicDesc3 = (TextView) view3.findViewById(R.id.topic_desc);
                topic_time3 = (TextView) view3.findViewById(R.id.topic_time);
                mTopicNew3 = (ImageView) view3.findViewById(R.id.topic_new);
            }
            mTopicDesc3.setText(mAnnouncementInfos.get(2).getTitle());
            topic_time3.setText(mAnnouncementInfos.get(2).getCreateDateTime());
            marquee_view.setInAnimation(getContext(), R.anim.anim_notify_in);
            marquee_view.setOutAnimation(getContext(), R.anim.anim_notify_out);

        }


        // Pages flip every 3000 ms. startFlipping is called again on each refresh.
        marquee_view.setFlipInterval(3000);
        marquee_view.startFlipping();
    }

    //消息提示红点记录

    public static void saveRedstatusArray(Context context, List<String> StringArray) {
        SharedPreferences prefs = context.getSharedPreferences("redstatus", Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String status : StringArray) {
            jsonArray.put(status);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("redstatus", jsonArray.toString());
        editor.commit();
    }

    /**
     * Parses the stored array, defaulting to "[]". Remove-then-add removes duplicates and keeps
     * the later position, so stored ["4","6","4"] becomes ["6","4"]. A parse error prints the
     * trace and returns what was read so far.
     */
    public static List<String> getRedstatusArray(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("redstatus", Context.MODE_PRIVATE);
        List<String> resArray = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(prefs.getString("redstatus", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                resArray.remove(jsonArray.getString(i));
                resArray.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resArray;
    }


    /*************************************************************************************/
    public void requestPremission() {
        PERMISSIONS = getPERMISSIONS();
        if (PERMISSIONS == null || PERMISSIONS.length <= 0) {
            return;
        }
        mPermissionsChecker = new PermissionsChecker(getContext());
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                showMissingPermissionDialog(getActivity());
            }
        } else {
            // A granted permission can still leave the camera unusable, and that case shows the
            // same dialog.
            if (CameraCheckUseable.cameraIsCanUse()) {
                Intent intent = new Intent(getContext(), NewCaptureActivity.class);
                startActivity(intent);
                intentFlag="扫一扫";
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_QR_CODE.name(), UMengDataDistribution.ES_MAIN_QR_CODE.value());
            } else {
                showMissingPermissionDialog(getActivity());
            }
        }
    }

    /**
     * Subclasses may override this. An empty or null array disables the scan button.
     */
    protected String[] getPERMISSIONS() {
        return new String[]{Manifest.permission.CAMERA};
    }

    /**
     * The custom layout is installed after show(), once the dialog window exists. Both buttons
     * only dismiss the dialog.
     */
    public void showMissingPermissionDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialog);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);
        TextView dia_content = (TextView) dialog.getWindow().findViewById(R.id.dia_content);
        TextView remarkNotifyPositive = (TextView) dialog.getWindow().findViewById(R.id.positive);
        TextView remarkNotifyNegative = (TextView) dialog.getWindow().findViewById(R.id.nagetive);

        dia_content.setText("当前应用缺少相机权限。\n请进入\"设置\"-\"权限管理\"-打开所需权限。");
        remarkNotifyPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        remarkNotifyNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Handles a scanned string. Text containing "{" or "[" is parsed as a typed QR payload, text
     * starting with "http" opens in a web page, and other text counts only after a scan from this
     * fragment. For example, "users12345" there prompts to add friend "12345".
     */
    @Subscribe
    public void onEventMainThreadQcode(DataChanged<String> event) {
        if ((event.getMsg()) instanceof String) {
            final String msg = event.getMsg();
            if (msg.indexOf("{") != -1 || msg.indexOf("[") != -1) {
                try {
                    //处理添加好友内容
                    final QrHelpEntity qrHelpEntity = JsonUtil.jsonToBean(msg, QrHelpEntity.class);
                    // Friend payloads ask for confirmation first, and attendance payloads go to
                    // the check-in request. Admissions payloads do nothing, and unknown types show
                    // an empty toast.
                    switch (qrHelpEntity.getType()) {
                        case ADD_FRIEND:
                            LemonHelloInfo info = new LemonHelloInfo()
                                    .setTitle("温馨提示:")
                                    .setContent(Html.fromHtml("是否&nbsp;&nbsp;<font color=\"red\" >添加此人</font>&nbsp;&nbsp;为好友？"))
                                    .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {//取消方法
                                        @Override
                                        public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                            helloView.hide();

                                        }
                                    }))
                                    .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {//添加好友方法

                                        @Override
                                        public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                            helloView.hide();
                                            final String imId = (String) qrHelpEntity.getData();
                                            disposeAddFriendOp(imId);
                                        }
                                    }));
                            info.show(getContext());
                            break;
                        case ATTENDANCE:
                            String qrData = (String) qrHelpEntity.getData();
                            disposeAttendanceOp(qrData);//签到控制
                            break;
                        case ADMISSIONS:
                            break;
                        default:
                            ToastManager.getInstance(getContext()).show("");
                            break;
                    }
                } catch (JsonParseException e) {
                    ToastManager.getInstance(getContext()).show("");
                    return;
                }
            } else if (msg.startsWith("http") || msg.startsWith("https")) {//http开头的用网页打开
                Intent i = new Intent(getActivity(), MyBaseWebViewActivity.class);
                i.putExtra("KEY_TITLE", "");
                i.putExtra("KEY_URL", msg);
                startActivity(i);
            } else {
                if (intentFlag.equals("扫一扫")) {
                    if (msg.contains("users")) {
                        LemonHelloInfo info = new LemonHelloInfo()
                                .setTitle("温馨提示:")
                                .setContent(Html.fromHtml("是否&nbsp;&nbsp;<font color=\"red\" >添加此人</font>&nbsp;&nbsp;为好友？"))
                                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {//取消方法
                                    @Override
                                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                        helloView.hide();

                                    }
                                }))
                                .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {//添加好友方法

                                    @Override
                                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                        helloView.hide();
                                        String imId = msg.replace("users", "");
                                        disposeAddFriendOp(imId);
                                    }
                                }));
                        info.show(getContext());
                    } else {
                        ToastManager.getInstance(getContext()).show("此二维码无效，请重新扫描!");
                    }

                }
            }


        }
    }

    /**
     * 处理添加好友的操作
     *
     * @param imId
     */
    private void disposeAddFriendOp(String imId) {
        Controller.getInstance().followContact(imId, new retrofit.Callback<FollowContactResp>() {
            @Override
            public void onResponse(Response<FollowContactResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ToastManager.getInstance(getContext()).show("扫码成功，已发送好友申请");
                } else {
                    try {
                        // The error body is read once into a string before the status code is
                        // checked.
                        String string = response.errorBody().string();
                        if (response.raw().code() == 403) {
                            JSONObject jsonObject = new JSONObject(string);
                            String details = jsonObject.getString("details");
                            if (details.equals("Already followed")) {
                                ToastManager.getInstance(getContext()).show("请勿重复添加好友");
                            } else {
                                ToastManager.getInstance(getContext()).show(details);
                            }
                        } else {
                            ToastManager.getInstance(getContext()).show("扫码失败");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastManager.getInstance(getContext()).show("扫码失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastManager.getInstance(getContext()).show("扫码失败");
                    }

                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastManager.getInstance(getContext()).show("扫码失败");
            }
        });
    }

    /**
     * 处理签到的操作
     *
     * @param qrDataStr
     */
    private void disposeAttendanceOp(String qrDataStr) {
        // The check-in request is queued on the REST executor rather than run in place.
        RESTUtil.getRest().executeTask(new ScanQRRunnable(qrDataStr));
    }

    /**
     * Carries the scanned text to reqScanQR on the executor.
     */
    private class ScanQRRunnable implements Runnable {
        private String qrText;

        public ScanQRRunnable(String qrText) {
            this.qrText = qrText;
        }

        @Override
        public void run() {
            reqScanQR(qrText);
        }
    }

    private boolean mIsJSON = false;

    /**
     * 请求二维码
     */
    private void reqScanQR(String qrText) {
        if (showNetErrorToast()) {
            hideWaiting();
            return;
        }
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        mIsJSON = false;
        if (qrText.indexOf("{") != -1 || qrText.indexOf("[") != -1) {
            QRcodeBean mQrCodeBean;
            try {
                mQrCodeBean = JsonUtil.jsonToBean(qrText, QRcodeBean.class);
            } catch (JsonParseException e) {
                ToastManager.getInstance(getContext()).show("无法识别二维码");
                return;
            }
            if (!RESTUtil.isServiceUrl(mQrCodeBean.url)) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show("无法识别二维码");
                return;
            }

            // Everything after the last slash is dropped because the service path is supplied by
            // getCusAttnAttence.
            String murl = mQrCodeBean.url.substring(0, mQrCodeBean.url.lastIndexOf("/") + 1);
            RESTService mRestService = RESTUtil.getRest().getQRCodeService(murl);
            Call<AskforAwayResp> mCall = mRestService.getCusAttnAttence(mLoginResp.getAccessToken(),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.name, ""),
                    DataConvertUtils.IntIsNullConvert(mQrCodeBean.type, 1),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.address, ""),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.timestamp, ""),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.latitude, ""),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.longitude, ""),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.rid, "")
            );
            mCall.enqueue(new retrofit.Callback<AskforAwayResp>() {

                @Override
                public void onResponse(Response<AskforAwayResp> response, Retrofit retrofit) {
                    AskforAwayResp resultInfo = response.body();
                    if (response.isSuccess()) {
                        hideWaiting();
                        if (resultInfo.isResult()) {
                            ToastManager.getInstance(getContext()).show("扫码成功");
                        } else {
                            ToastManager.getInstance(getContext()).show(resultInfo.getMsg());
                        }

                    } else {
                        hideWaiting();
                        ToastManager.getInstance(getContext()).show(ErrorParseHelper.parseErrorMsg1(getContext(), response.errorBody()));
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                    //设置异常提示
                    if (throwable.getLocalizedMessage().contains("timeout")) {
                        ToastManager.getInstance(getContext()).show("请求超时");
                    }

                }
            });
            // Set once the request is queued, so the checks below do not also report the JSON text
            // as invalid.
            mIsJSON = true;

            if (!mIsJSON) {
                ToastManager.getInstance(getContext()).show("二维码非法");
            }
        }
        if (!mIsJSON) {
            // Digit-only text gets the retry message and anything else the invalid-code message.
            // For example, "123" asks to rescan, while "abc" is invalid.
            if (!isAllNumer(qrText)) {
                ToastManager.getInstance(getContext()).show("二维码非法");
            } else {
                ToastManager.getInstance(getContext()).show("二维码识别失败，请重新扫描");

            }
        }
    }

    /**
     * 比较版本号 v1>v2:return 1 v1=v2:return 0 v1<v2:return -1；任一为空时视为相等
     */
    private int compareVersion(String v1, String v2) {
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            return 0;
        }
        String[] v1Parts = v1.trim().split("[.]");
        String[] v2Parts = v2.trim().split("[.]");
        int size = Math.max(v1Parts.length, v2Parts.length);
        for (int i = 0; i < size; i++) {
            int n1 = i < v1Parts.length ? versionPart(v1Parts[i]) : 0;
            int n2 = i < v2Parts.length ? versionPart(v2Parts[i]) : 0;
            if (n1 > n2) {
                return 1;
            } else if (n1 < n2) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 版本号中一段的数值（取开头的数字，如 "4beta" 为 4，无数字为 0）
     */
    private int versionPart(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }
/*******************************************抽象方法***************************************************/

    /**
     * 点击通告公告中某项的事件处理
     */
    protected abstract void onAnnounceInfoClicked();

    /**
     * 公告列表更多点击处理
     */
    protected abstract void onNewsInfoMoreClicked();

    /**
     * 功能模块点击通知 指app自身提供页面时
     *
     * @param funcName
     * @param funcCode
     */
    protected abstract void onHomeFunctionClicked(String funcName, String funcCode);

    /**
     * 调用h5试的功能模块点击通知 学校商城，电商
     *
     * @param funcName
     * @param funcCode
     * @param linkTarget
     */
    protected abstract void onHomeFunctionShopClicked(String funcName, String funcCode, String linkTarget);

}
