/*
 * Shows the cloud course home screen, with an auto-scrolling image carousel at the top and a
 * vertical list of course categories below it. setData shows a waiting indicator and reads a
 * per-account cached VeduCloudList on a background task. It draws that cached data, then submits
 * two requests through RESTUtil's executor: one for the carousel items and one for the categories.
 * Each response copies its list into a freshly read cached object, saves the object under the same
 * account-keyed file name and redraws the screen. Auto-scroll of the carousel follows onResume and
 * onPause.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.CarsouselInfo;
import com.velvatra.common.http.model.Categories;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CarsouselView;
import com.velvatra.commonlib.applib.adver.indicator.CircleIndicator;
import com.velvatra.commonlib.applib.adver.slideview.BaseSliderView;
import com.velvatra.commonlib.applib.adver.widget.InfiniteIndicatorLayout;
import com.velvatra.veducloud.diyview.VeduTypeItemView;
import com.velvatra.veducloud.main.bean.VeduCloudList;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 云资源
 */
public class VeduCloudActivity extends VeduTitleActivity implements BaseSliderView.OnSliderClickListener {

    /**
     * Carousel container. Its height is set once in onCenterViewCreated, and its slides are
     * rebuilt by refreshCarsousel.
     */
    private InfiniteIndicatorLayout mAnimCircleIndicator;

    /**
     * Holds one VeduTypeItemView per category. addVeduTypeItems only appends, so refreshUI clears
     * it first.
     */
    private LinearLayout mVeduTypeItemLayout;

    /**
     * Set by every getVeduCloudList call: true when a cached object was found, false when an empty
     * one had to be created.
     */
    private boolean mReadCacheData = false;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_veducloudlib_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // The first right title button opens the study center, and the second opens search.
        skipToActivity(VeduStudyCenterActivity.class);
    }

    @Override
    public void rightTwoClick(View v) {
        skipToActivity(VeduSearchActivity.class);
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mAnimCircleIndicator = (InfiniteIndicatorLayout) findViewById(R.id.vedu_adv);

        //根据屏幕分辨率设置图片展示高度
        ViewGroup.LayoutParams params = mAnimCircleIndicator.getLayoutParams();
        // The height is a quarter of the screen height plus half of the min_size dimension in
        // pixels. For example, 1920 px and a 10 px dimension give 480 + 5 = 485. The float
        // dimension is truncated to int before it is halved.
        params.height = AppUtil.getScreenHeight(getContext()) / 4 + (int) getResources().getDimension
                (R.dimen.min_size) / 2;
        mAnimCircleIndicator.setLayoutParams(params);

        mVeduTypeItemLayout = (LinearLayout) findViewById(R.id.vedu_type_items);

        //统计进入云课堂主页面
        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_ELN_MAIN.name(),
                UMengDataDistribution.ES_ELN_MAIN.value());
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        // Only the category request's callbacks hide this indicator.
        showWaiting(null);
        //先读缓存
        AppUtil.executeTask(new CacheAsyncTask());
    }

    /**
     * Wraps reqAdverInfos so that it can be handed to RESTUtil's executor.
     */
    private Runnable mAdverInfosRunnable = new Runnable() {
        @Override
        public void run() {
            reqAdverInfos();
        }
    };

    /**
     * 加载缓存数据
     */
    private class CacheAsyncTask extends AsyncTask<Object, Void, VeduCloudList> {
        @Override
        protected VeduCloudList doInBackground(Object... params) {
            // Reads the cache off the main thread. The result is never null, because
            // getVeduCloudList substitutes an empty object.
            return getVeduCloudList();
        }

        @Override
        protected void onPostExecute(VeduCloudList result) {
            super.onPostExecute(result);
            // Cached content is drawn before any network call, so the screen fills quickly and the
            // network results later replace it.
            refreshUI(result);
            //再取正式数据
            RESTUtil.getRest().executeTask(mAdverInfosRunnable);
            RESTUtil.getRest().executeTask(mVeduCloudRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the screen is visible.
        mAnimCircleIndicator.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAnimCircleIndicator.stopAutoScroll();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Every slide shows the same placeholder toast. The CarsouselInfo stored in the slide
        // bundle is not read here.
        ToastManager.getInstance(getContext()).show("敬请期待");
    }

    /**
     * 获取广告推荐数据
     */
    private void reqAdverInfos() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login there is no access token, so no request is made and the screen
        // keeps the cached render.
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<List<CarsouselInfo>> mCall = mRestService.getAdWideInfo(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<CarsouselInfo>>() {
            @Override
            public void onResponse(Response<List<CarsouselInfo>> response, Retrofit retrofit) {
                List<CarsouselInfo> mListResp = null;
                // On an unsuccessful status, the error body is turned into a message and mListResp
                // stays null.
                if (response.isSuccess()) mListResp = response.body();
                else ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                // The cache is re-read so that the categories saved by the other request are kept
                // and only the carousel list is replaced.
                VeduCloudList mVeduCloudList = getVeduCloudList();
                //判断是否是空数据
                if (mListResp != null && !mListResp.isEmpty()) {
                    mVeduCloudList.setAdverInfos(mListResp);
                    //缓存数据
                    String cacheFileName = String.format("%s_%d", VeduCloudList.class.getName(), AppUtil
                            .getAccountType(getContext()).value());
                    // The file name must match the format used in getVeduCloudList, for example
                    // "<VeduCloudList class name>_2" for account type value 2, or reads and writes
                    // would hit different files.
                    AppUtil.saveObject(getContext(), mVeduCloudList, cacheFileName);
                }
                // The screen is redrawn whether or not new data arrived.
                refreshUI(mVeduCloudList);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On a network failure the last cached data is shown again.
                refreshUI(getVeduCloudList());
            }
        });
    }

    /**
     * 刷新广告轮播和云课堂分类
     */
    private void refreshUI(VeduCloudList mVeduCloudList) {
        if (mVeduCloudList != null) {
            if (!mVeduCloudList.isAdverEmpty()) refreshCarsousel(mVeduCloudList.getAdverInfos());
            // The old views are removed only when new categories exist, so an empty result leaves
            // the current list on screen.
            if (!mVeduCloudList.isCategoryEmpty()) {
                mVeduTypeItemLayout.removeAllViews();
                addVeduTypeItems(mVeduCloudList.getCategories());
            }
        } else {
            ToastManager.getInstance(getContext()).show(getContext().getString(R.string.no_data));
        }
    }

    /**
     * 刷新轮播View
     */
    private void refreshCarsousel(List<CarsouselInfo> mCarsouselInfos) {
        //清空轮播view
        mAnimCircleIndicator.removeAllSlider();
        //添加轮播view
        for (CarsouselInfo mCarouselInfo : mCarsouselInfos) {
            // Each slide gets its own view, with Picasso as its image loader.
            CarsouselView mCarsouselView = new CarsouselView(getContext(), Picasso.with(getContext()));
            // A missing or failed image URL falls back to the bundled drawable.
            mCarsouselView.showImageResForEmpty(R.drawable.adver_test);
            mCarsouselView.showImageResForError(R.drawable.adver_test);
            mCarsouselView.isShowErrorView(true);
            mCarsouselView.image(mCarouselInfo.getPhotoUrl())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            // The carousel item travels with the slide under KEY_CARSOUSEL, so a click handler can
            // retrieve it from the slider.
            mCarsouselView.getBundle().putSerializable("KEY_CARSOUSEL", mCarouselInfo);
            mAnimCircleIndicator.addSlider(mCarsouselView);
        }

        //轮播view的指示器
        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        CircleIndicator circleIndicator = (CircleIndicator) mAnimCircleIndicator.getPagerIndicator();
        // The ratio defaults to 1, so the indicator is still sized if reading the display density
        // throws.
        float ratio = 1;
        try {
            Resources mResources = getContext().getResources();
            ratio = mResources.getDisplayMetrics().density;
        } catch (Exception ignore) {

        }
        circleIndicator.setBackgroundColor(Color.TRANSPARENT); //控制指示灯的背景
        // The radius is given in pixels scaled by density. For example, a density of 2.0 gives a
        // radius of 6 px.
        circleIndicator.setRadius(3 * ratio); //控制每个指示灯的大小
        circleIndicator.setPageColor(Color.parseColor("#50eeeeee")); // 设置指示灯不处于当前位置的颜色
        circleIndicator.setFillColor(Color.WHITE);// 设置指示灯处于当前位置的颜色
        circleIndicator.setStrokeColor(Color.TRANSPARENT); //设置指示灯边框颜色
        circleIndicator.setStrokeWidth(0); //设置指示灯边框宽度

        // Scrolling restarts after the slides have been rebuilt.
        mAnimCircleIndicator.startAutoScroll();
    }

    /**
     * 云课堂分类和下面的精品
     */
    private Runnable mVeduCloudRunnable = new Runnable() {
        @Override
        public void run() {
            reqVeduCloudList();
        }
    };

    /**
     * 云课堂分类和下面的精品
     */
    private void reqVeduCloudList() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // This request is skipped when no login is cached, just like reqAdverInfos.
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<List<Categories>> mCall = mRestService.getVeduCloudList(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<Categories>>() {
            @Override
            public void onResponse(Response<List<Categories>> response, Retrofit retrofit) {
                List<Categories> mListResp = null;
                if (response.isSuccess()) mListResp = response.body();
                else ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                // The cache is re-read so that the carousel list saved by reqAdverInfos survives
                // and only the categories change.
                VeduCloudList mVeduCloudList = getVeduCloudList();
                //判断是否是空数据
                if (mListResp != null && !mListResp.isEmpty()) {
                    mVeduCloudList.setCategories(mListResp);
                    //缓存数据
                    String cacheFileName = String.format("%s_%d", VeduCloudList.class.getName(), AppUtil
                            .getAccountType(getContext()).value());
                    AppUtil.saveObject(getContext(), mVeduCloudList, cacheFileName);
                }
                refreshUI(mVeduCloudList);
                // This is the only success path that hides the waiting indicator shown in setData.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                refreshUI(getVeduCloudList());
                // On failure the cached data is redrawn and the indicator is hidden as well.
                hideWaiting();
            }
        });
    }

    /**
     * 向布局文件中添加云课堂分类和下面的精品
     */
    private void addVeduTypeItems(List<Categories> mCategories) {
        //向线性布局中添加每类的云课程
        int mSize = mCategories.size();
        for (int i = 0; i < mSize; i++) {
            // The category is declared final so the "more" click listener can capture it.
            final Categories mCategory = mCategories.get(i);
            VeduTypeItemView mVeduTypeItemView = new VeduTypeItemView(getContext());
            mVeduTypeItemView.setVeduType(mCategory.getName());
            mVeduTypeItemView.setData(mCategory.getCourseList());
            mVeduTypeItemView.setVeduMoreListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle mBundle = new Bundle();
                    // The category id and title go to VeduCloudMoreActivity under KEY_ID and
                    // KEY_TITLE.
                    mBundle.putString("KEY_ID", mCategory.getCategoryId());
                    mBundle.putString("KEY_TITLE", mCategory.getName());
                    SkipActivity.get(getContext()).skipToActivity(VeduCloudMoreActivity.class, mBundle);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margin of 16 is raw pixels, not scaled by density.
            params.bottomMargin = 16;
            mVeduTypeItemLayout.addView(mVeduTypeItemView, params);
        }
    }

    /**
     * 获取缓存中的云资源数据
     */
    private VeduCloudList getVeduCloudList() {
        String cacheFileName = String.format("%s_%d", VeduCloudList.class.getName(), AppUtil.getAccountType
                (getContext()).value());
        // The cache is looked up by file name and the result is cast, so a stored object of
        // another type would throw here.
        VeduCloudList mVeduCloudList = (VeduCloudList) AppUtil.getCacheResp(getContext(), cacheFileName);
        // The flag is set to true first and reset below when nothing was cached.
        mReadCacheData = true;
        if (mVeduCloudList == null) {
            // An empty object is returned instead of null, so callers can call setters on it and
            // save it without a null check.
            mVeduCloudList = new VeduCloudList();
            mReadCacheData = false;
        }
        return mVeduCloudList;
    }
}
