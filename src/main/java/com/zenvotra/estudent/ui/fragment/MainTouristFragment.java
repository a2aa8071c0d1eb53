/*
 * Builds the home screen for a tourist account, made of a banner carousel, one hot-topic card and
 * a grid of menu items. loadData first draws HomeInfo from a cache whose file name includes the
 * account type, then queues mHomeInfoRunnable on RESTUtil. That request runs only when a cached
 * login supplies an access token, and a good answer is saved back to the same cache before the
 * screen is redrawn. refreshUI hands the data to refreshCarsousel and refreshHotMajor, which use
 * the views bound in initWidget. Banner and topic taps open DetailWebActivity, grid taps open the
 * item's activity or show a toast, and each tap logs an event through EventUtil.
 */
package com.zenvotra.estudent.ui.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.bean.GridData;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.CarsouselInfo;
import com.velvatra.common.http.model.HomeInfo;
import com.velvatra.common.http.model.HotMajorInfo;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CarsouselView;
import com.velvatra.commonlib.applib.adver.indicator.CircleIndicator;
import com.velvatra.commonlib.applib.adver.slideview.BaseSliderView;
import com.velvatra.commonlib.applib.adver.widget.InfiniteIndicatorLayout;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.college.AdmissionIntroActivity;
import com.zenvotra.estudent.ui.view.TopicView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class MainTouristFragment extends BaseDataFragment implements
        BaseSliderView.OnSliderClickListener, AdapterView.OnItemClickListener {
    /**
     * Base that getDetailUrl puts in front of each non-empty page name in URL_DETAIL.
     */
    private static final String URL_PREFIX = "http://www.campus-portal.example:8085/";
    private TopicView mTopicView;
    private InfiniteIndicatorLayout mAnimCircleIndicator;
    private GridView mGridView;
    /**
     * Page names are indexed by grid position, in the same order as the label and icon arrays read
     * in initHomeMenu. An empty entry gives that item an empty url, so a click on it takes the
     * no-url branch of onItemClick.
     */
    private static final String[] URL_DETAIL = new String[]{
            "xueyuan_jiesao.html",
            "rongyu.html",
            "fengcai.html",
            "",
            "zhaosheng.html",
            "jiuye.html",
            "biyesheng_fengcai.html",
            "zhaoshengzixun.html"};

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_tourist_home;
    }

    @Override
    protected void initWidget(View rootView, Bundle state) {
        mTopicView = (TopicView) rootView.findViewById(R.id.hot_topic);
        mAnimCircleIndicator = (InfiniteIndicatorLayout) rootView.findViewById(R.id.home_adv);
        ViewGroup.LayoutParams params = mAnimCircleIndicator.getLayoutParams();
        // The banner takes a quarter of the screen height, so a 1920 px screen gives 480 px. The
        // params must be set back for the new height to take effect.
        params.height = AppUtil.getScreenHeight(getContext()) / 4;
        mAnimCircleIndicator.setLayoutParams(params);
        mGridView = (GridView) rootView.findViewById(R.id.home_gridview);
        mGridView.setFocusable(false);
    }

    @Override
    protected void initParams() {
        initHomeMenu();
    }

    @Override
    protected void setListener() {
        // Topic clicks arrive in onClick, which tells them apart by view id.
        mTopicView.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == mTopicView.getId()) {
            // Opens the web page using the title and url that refreshHotMajor last stored on the
            // topic view.
            skipToActivity(DetailWebActivity.class, new String[]{"KEY_TITLE",
                    "KEY_URL"}, new String[]{mTopicView.getTopicTitleText(), mTopicView
                    .getTopicContentURL()});

            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_RMZY.name(),
                    UMengDataDistribution.ES_MAIN_RMZY.value());
        }
    }

    @Override
    protected void loadData() {
        // The cache key is the HomeInfo class name, an underscore, then the account type value, so
        // a value of 2 ends in "_2" and each account type keeps its own copy. Both request
        // callbacks rebuild the same key, so all three formulas must stay identical.
        final String cacheFileName = String.format("%s_%d", HomeInfo.class.getName(),
                AppUtil.getAccountType(getContext()).value());
        HomeInfo mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(), cacheFileName);
        // Shows cached data at once. refreshUI ignores null, so with no cache the banner and topic
        // stay empty until the request answers.
        refreshUI(mHomeInfo);
        // The network request is not made here; it runs from mHomeInfoRunnable as a RESTUtil task.
        RESTUtil.getRest().executeTask(mHomeInfoRunnable);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // refreshCarsousel stores the entry under this key, so the two key strings must match.
        CarsouselInfo mCarouselInfo =
                (CarsouselInfo) slider.getBundle().getSerializable("KEY_CARSOUSEL");
        // The page title comes from parseType() of the carousel entry.
        skipToActivity(DetailWebActivity.class, new String[]{"KEY_TITLE",
                "KEY_URL"}, new String[]{mCarouselInfo.parseType(), mCarouselInfo.getContentUrl()});

        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_BANNER.name(),
                UMengDataDistribution.ES_MAIN_BANNER.value());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The item comes from the GridAdapter built in initHomeMenu.
            GridData mGridData = (GridData) parent.getAdapter().getItem(position);
            // An item without a url opens AdmissionIntroActivity when that is its class, and
            // otherwise shows a toast. Items built by initHomeMenu carry DetailWebActivity, so an
            // empty url there leads to the toast.
            if (mGridData == null || TextUtils.isEmpty(mGridData.url)) {
                if (AdmissionIntroActivity.class == mGridData.clzz) {
                    skipToActivity(AdmissionIntroActivity.class, new String[]{"KEY_TITLE"}, new
                            String[]{mGridData.resStr});
                } else {
                    ToastManager.getInstance(getContext()).show("敬请期待");
                }
            } else {
                // With a url, the item's own activity opens with title and url extras.
                skipToActivity(mGridData.clzz, new String[]{"KEY_TITLE", "KEY_URL"},
                        new String[]{mGridData.resStr, mGridData.url});
            }
            // The event is chosen by grid position and logged after navigation starts.
            setUmengDataDistribution(position);
        } catch (Exception e) {
            // Any exception thrown during the click is printed and swallowed, so the click handler
            // never rethrows it.
            e.printStackTrace();
        }
    }

    /**
     * Maps grid positions 0 to 7 to one event constant each, and any other position logs nothing.
     * The mapping assumes the order of the menu resource arrays.
     */
    private void setUmengDataDistribution(int index) {
        switch (index) {
            case 0:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XXJS.name(),
                        UMengDataDistribution.ES_MAIN_XXJS.value());
                break;
            case 1:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XXRY.name(),
                        UMengDataDistribution.ES_MAIN_XXRY.value());
                break;
            case 2:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_XYFC.name(),
                        UMengDataDistribution.ES_MAIN_XYFC.value());
                break;
            case 3:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_ZYCS.name(),
                        UMengDataDistribution.ES_MAIN_ZYCS.value());
                break;
            case 4:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_ZYJS.name(),
                        UMengDataDistribution.ES_MAIN_ZYJS.value());
                break;
            case 5:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_JYXX.name(),
                        UMengDataDistribution.ES_MAIN_JYXX.value());
                break;
            case 6:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_BYFC.name(),
                        UMengDataDistribution.ES_MAIN_BYFC.value());
                break;
            case 7:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_ZSXT.name(),
                        UMengDataDistribution.ES_MAIN_ZSXT.value());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner scrolls only while the fragment is resumed. refreshCarsousel also starts
        // scrolling after each rebuild.
        mAnimCircleIndicator.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner timer while the fragment is not visible.
        mAnimCircleIndicator.stopAutoScroll();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the banner's child views together with the fragment's view.
        mAnimCircleIndicator.removeAllViews();
    }

    /**
     * Builds one GridData per label, pairing it with the icon at the same index and the url from
     * getDetailUrl.
     */
    private void initHomeMenu() {
        List<GridData> mGridDatas = new ArrayList<>();
        String[] mStrings = getResources().getStringArray(R.array.college_function_lables);
        TypedArray typedArray = getResources().obtainTypedArray(R.array.college_function_resids);
        // Icon ids are copied out first because the TypedArray is recycled before the items are
        // built.
        int len = typedArray.length();
        int[] mDrawableIds = new int[len];
        for (int i = 0; i < len; i++) {
            // An entry that is not a resource reference yields 0.
            mDrawableIds[i] = typedArray.getResourceId(i, 0);
        }
        // Releases the TypedArray. No reads may follow this call.
        typedArray.recycle();
        // The loop runs over the labels, so the icon array and URL_DETAIL need at least as many
        // entries as there are labels.
        for (int i = 0; i < mStrings.length; i++) {
            mGridDatas.add(new GridData(mDrawableIds[i], mStrings[i], DetailWebActivity.class,
                    getDetailUrl(i)));
        }

        mGridView.setAdapter(new GridAdapter(mGridView, R.layout.layout_college_center_item, mGridDatas));
    }


    private class GridAdapter extends CommonAdapter<GridData> {

        public GridAdapter(AbsListView view, int itemLayoutResId, List<GridData> mData) {
            super(view, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, GridData item, boolean isScrolling) {
            // Fills each cell's icon and label through the holder's chained setters.
            mHolder.setImageResource(R.id.college_icon, item.resId).setText(R.id.college_desc,
                    item.resStr);
        }
    }


    /**
     * Example: index 3 holds an empty name and returns "", while index 0 returns URL_PREFIX
     * followed by the first page name.
     */
    private String getDetailUrl(int index) {
        String urlDetail = URL_DETAIL[index];
        if (TextUtils.isEmpty(urlDetail)) return "";
        return String.format("%s%s", URL_PREFIX, urlDetail);
    }

    /**
     * Wraps reqHomeInfos so that RESTUtil can run it as a task.
     */
    private Runnable mHomeInfoRunnable = new Runnable() {
        @Override
        public void run() {
            reqHomeInfos();
        }
    };

    private void reqHomeInfos() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // With no cached login, nothing is sent and the screen keeps whatever loadData drew from
        // the cache.
        if (mLoginResp == null) return;
        // The service is obtained for "home", and the call carries the cached access token.
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("home");
        Call<HomeInfo> mCall = mRestService.getHomeInfos(mLoginResp.getAccessToken());
        // The answer arrives later in one of the two callbacks, so each callback first checks that
        // the fragment is still attached.
        mCall.enqueue(new retrofit.Callback<HomeInfo>() {
            @Override
            public void onFailure(Throwable throwable) {
                // A screen left before the answer came has no views to refresh.
                if (getActivity() == null) {
                    return;
                }
                LogUtils.e(throwable.getLocalizedMessage());
                // A failed request falls back to the cached copy, so earlier data is redrawn
                // rather than cleared.
                final String cacheFileName = String.format("%s_%d", HomeInfo.class.getName(),
                        AppUtil.getAccountType(getContext()).value());
                HomeInfo mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(), cacheFileName);
                refreshUI(mHomeInfo);
            }

            @Override
            public void onResponse(Response<HomeInfo> response, Retrofit retrofit) {
                // Same guard as onFailure, because the views and context are gone once the
                // fragment is detached.
                if (getActivity() == null) {
                    return;
                }
                // The value stays null on an HTTP error or an empty body, and the cached copy is
                // used in its place.
                HomeInfo mHomeInfo = null;
                final String cacheFileName = String.format("%s_%d", HomeInfo.class.getName(),
                        AppUtil.getAccountType(getContext()).value());
                if (response.isSuccess()) {
                    mHomeInfo = response.body();
                } else {
                    // The error body is handed to ErrorParseHelper together with the context.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

                if (mHomeInfo == null) {
                    mHomeInfo = (HomeInfo) AppUtil.getCacheResp(getContext(), cacheFileName);
                } else {
                    LogUtils.e(mHomeInfo.toString());
                    // Only a non-null fresh body overwrites the cache, so errors never erase the
                    // last good data.
                    AppUtil.saveObject(getContext(), mHomeInfo,
                            cacheFileName);
                }
                refreshUI(mHomeInfo);
            }
        });
    }

    private void refreshUI(HomeInfo mHomeInfo) {
        // Null data changes nothing, and a missing or empty list leaves the current banner or
        // topic as it was.
        if (mHomeInfo != null) {
            List<CarsouselInfo> mCarsouselInfos = mHomeInfo.getCarsouselInfo();
            if (mCarsouselInfos != null && !mCarsouselInfos.isEmpty()) {
                refreshCarsousel(mCarsouselInfos);
            }
            List<HotMajorInfo> mHotMajorInfos = mHomeInfo.getHotMajor();
            if (mHotMajorInfos != null && !mHotMajorInfos.isEmpty()) {
                // Only the first hot-major entry is shown, and a null first entry is skipped.
                HotMajorInfo mHotMajorInfo = mHotMajorInfos.get(0);
                if (mHotMajorInfo != null) {
                    refreshHotMajor(mHotMajorInfo);
                }
            }
            LogUtils.e(mHomeInfo.toString());
        }
    }

    private void refreshCarsousel(List<CarsouselInfo> mCarsouselInfos) {
        // Clears the old slides so that repeated refreshes, from the cache and then the network,
        // do not stack up.
        mAnimCircleIndicator.removeAllSlider();
        for (CarsouselInfo mCarsouselInfo : mCarsouselInfos) {
            CarsouselView mCarsouselView = new CarsouselView(getContext(), Picasso.with(getContext()));
            // The bundled drawable is shown when the photo url is empty or its load fails.
            mCarsouselView.showImageResForEmpty(R.drawable.adver_test);
            mCarsouselView.showImageResForError(R.drawable.adver_test);
            mCarsouselView.isShowErrorView(true);
            mCarsouselView.image(mCarsouselInfo.getPhotoUrl())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);

            // Stores the entry for onSliderClick to read back under the same key.
            mCarsouselView.getBundle().putSerializable("KEY_CARSOUSEL", mCarsouselInfo);
            mAnimCircleIndicator.addSlider(mCarsouselView);
        }
        mAnimCircleIndicator.setIndicatorPosition(
                InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        final CircleIndicator circleIndicator = (CircleIndicator) mAnimCircleIndicator.getPagerIndicator();
        // Density stays 1 if reading the display metrics throws, so sizes then fall back to raw
        // pixels.
        float density = 1f;
        try {
            Resources mResources = getContext().getResources();
            density = mResources.getDisplayMetrics().density;
        } catch (Exception e) {
            // keep the default density
        }

        circleIndicator.setBackgroundColor(Color.TRANSPARENT);
        // A 3 dp radius becomes 6 px at density 2.0.
        circleIndicator.setRadius(3 * density);
        // The color string is #AARRGGBB, so alpha 0x50 (80 of 255) makes unselected dots mostly
        // transparent.
        circleIndicator.setPageColor(Color.parseColor("#50eeeeee"));
        circleIndicator.setFillColor(Color.WHITE);
        circleIndicator.setStrokeColor(Color.TRANSPARENT);
        circleIndicator.setStrokeWidth(0);
        mAnimCircleIndicator.startAutoScroll();
    }

    private void refreshHotMajor(HotMajorInfo mHotMajorInfo) {
        // Loads the topic icon from the photo url.
        mTopicView.setTopicIcon(mHotMajorInfo.getPhotoUrl(), 56);
        mTopicView.setTopicTitleText(mHotMajorInfo.getTitle());
        mTopicView.setTopicDescText(mHotMajorInfo.getIntro());
        // onClick reads this url back when the topic card is tapped.
        mTopicView.setTopicContentURL(mHotMajorInfo.getContentUrl());
    }
}
