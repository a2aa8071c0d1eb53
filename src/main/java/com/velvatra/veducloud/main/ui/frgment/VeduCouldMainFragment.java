/*
 * Shows the learning home screen: an auto-scrolling advertisement carousel above a vertical list
 * of course categories. loadData shows a waiting indicator and reads the cached VeduCloudList on
 * an AsyncTask. It draws that list, then starts two independent network requests, one for carousel
 * items and one for categories. Each response is merged into a freshly read copy of the cache,
 * saved back under a key built from the class name and the account type value, and redrawn. Cached
 * content therefore appears before live content and stays on screen when a request fails. Of the
 * two requests, only the category one hides the waiting indicator.
 */
package com.velvatra.veducloud.main.ui.frgment;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvatra.common.base.fragment.BaseDataFragment;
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
import com.velvatra.veducloud.main.ui.activity.VeduCloudMoreActivity;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Registered as the click listener of every carousel slide built in refreshCarsousel.
 */
public class VeduCouldMainFragment extends BaseDataFragment implements BaseSliderView.OnSliderClickListener{

    private InfiniteIndicatorLayout mAnimCircleIndicator;
    private LinearLayout mVeduTypeItemLayout;
    /**
     * Set by getVeduCloudList: true when the last read found a cached list, false when it fell
     * back to a new empty one.
     */
    private boolean mReadCacheData = false;

    @Override
    protected int initLayoutId() {
        return R.layout.activity_veducloudlib_layout;
    }

    @Override
    protected void initWidget(View root, Bundle savedInstanceState) {
        mAnimCircleIndicator = (InfiniteIndicatorLayout)root.findViewById(R.id.vedu_adv);
        ViewGroup.LayoutParams mLayoutParams = mAnimCircleIndicator.getLayoutParams();
        // The carousel height is a quarter of the screen height plus half the min_size dimension,
        // with the dimension cast to int before halving; a 1920px screen and a 40px dimension give
        // 480 + 20 = 500px.
        mLayoutParams.height = AppUtil.getScreenHeight(getContext())/4 +
                (int)getResources().getDimension(R.dimen.min_size)/2;
        mAnimCircleIndicator.setLayoutParams(mLayoutParams);
        mVeduTypeItemLayout = (LinearLayout)root.findViewById(R.id.vedu_type_items);
        // Logs the main-screen analytics event each time the widgets are set up, using the enum
        // constant's name and value.
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_MAIN.name(),
                UMengDataDistribution.ES_ELN_MAIN.value());
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void loadData() {
        // When showNetError reports a problem, this returns before the waiting indicator is shown,
        // so nothing loads until loadData runs again, for example through tryLoadDataAgin.
        if(showNetError()){
            return;
        }
        showWaiting(null);

        // 异步查询
        AppUtil.executeTask(new CacheAsyncTask());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only while the fragment is resumed; onPause stops it.
        mAnimCircleIndicator.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAnimCircleIndicator.stopAutoScroll();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {

    }

    /**
     * Wraps reqAdverInfos so it can be handed to RESTUtil's executeTask.
     */
    private Runnable mAdverInfosRunnable = new Runnable() {
        @Override
        public void run() {
            reqAdverInfos();
        }
    };

    private void reqAdverInfos(){
        // Without a cached login there is no access token, so the carousel request is skipped and
        // the carousel keeps whatever the cache drew.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if(mLoginResp == null){
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<List<CarsouselInfo>> mCall = mRestService.getAdWideInfo(mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<List<CarsouselInfo>>(){
            @Override
            public void onResponse(Response<List<CarsouselInfo>> response, Retrofit retrofitClient) {
                List<CarsouselInfo> mListResp = null;
                if (response.isSuccess()) {
                    mListResp = response.body();
                }else{
                    // On an HTTP error the error body goes to ErrorParseHelper and mListResp stays
                    // null, so the cache is left untouched.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

                // Reading the cache again, instead of reusing the list drawn earlier, picks up
                // categories the other request may already have saved. Only the adverts are
                // replaced, and only with a non-empty list, so an empty server answer never wipes
                // cached adverts.
                VeduCloudList mVeduCloudList = getVeduCloudList();
                if(mListResp != null && !mListResp.isEmpty()){
                    mVeduCloudList.setAdverInfos(mListResp);

                    // 保存数据
                    String cacheFileName = String.format("%s_%d", VeduCloudList.class.getName(),
                            AppUtil.getAccountType(getContext()).value());
                    AppUtil.saveObject(getContext(), mVeduCloudList, cacheFileName);
                }
                refreshUI(mVeduCloudList);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure redraws from the cache alone.
                refreshUI(getVeduCloudList());
            }
        });
    }

    /**
     * Draws only the non-empty parts, so a list with adverts but no categories leaves the existing
     * category views in place.
     */
    private void refreshUI(VeduCloudList mVeduCloudList){
        if(mVeduCloudList != null){
            // 广告
            if(!mVeduCloudList.isAdverEmpty()){
                refreshCarsousel(mVeduCloudList.getAdverInfos());
            }
            // 展示列表
            if(!mVeduCloudList.isCategoryEmpty()){
                // Cleared first so the second refresh (cache, then network) does not stack
                // duplicate category rows.
                mVeduTypeItemLayout.removeAllViews();
                addVeduTypeItems(mVeduCloudList.getCategories());
            }
        }else{
            // 数据为空的处理
            ToastManager.getInstance(getContext()).show(getContext().getString(R.string.no_data));
        }
    }

    private void refreshCarsousel(List<CarsouselInfo> mCarsouselInfos){
        // Old slides are removed for the same reason, before the new list is added.
        mAnimCircleIndicator.removeAllSlider();
        for(CarsouselInfo mCarouselInfo : mCarsouselInfos){
            CarsouselView mCarsouselView = new CarsouselView(getContext());
            // Both the empty placeholder and the error placeholder use the adver_test drawable.
            mCarsouselView.showImageResForEmpty(R.drawable.adver_test);
            mCarsouselView.showImageResForError(R.drawable.adver_test);
            mCarsouselView.isShowErrorView(true);
            mCarsouselView.image(mCarouselInfo.getPhotoUrl())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);
            // Each slide keeps its own CarsouselInfo in its bundle under KEY_CARSOUSEL.
            mCarsouselView.getBundle().putSerializable("KEY_CARSOUSEL", mCarouselInfo);
            mAnimCircleIndicator.addSlider(mCarsouselView);
        }

        mAnimCircleIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        CircleIndicator circleIndicator = ((CircleIndicator)mAnimCircleIndicator.getPagerIndicator());

        // 重设
        float density = 1;
        // Density falls back to 1 if reading the display metrics throws. With density 2 the radius
        // below is 6px; after the fallback it is 3px.
        try{
            Resources mResources = getContext().getResources();
            density = mResources.getDisplayMetrics().density;
        }catch(Exception e){
        }

        circleIndicator.setBackgroundColor(Color.TRANSPARENT);
        circleIndicator.setRadius(3*density);
        circleIndicator.setPageColor(Color.parseColor("#50eeeeee"));
        circleIndicator.setFillColor(Color.WHITE);
        // 没有边框
        circleIndicator.setStrokeColor(Color.TRANSPARENT);
        circleIndicator.setStrokeWidth(0f);

        // Auto-scroll is restarted because the slides were just rebuilt.
        mAnimCircleIndicator.startAutoScroll();
    }

    private Runnable mVeduCloudRunnable = new Runnable(){
        @Override
        public void run() {
            reqVeduCloudList();
        }
    };

    private void reqVeduCloudList(){
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if(mLoginResp == null){
            // Posted through the layout so hideWaiting runs on the UI thread, whatever thread runs
            // this request.
            mVeduTypeItemLayout.post(new Runnable(){
                @Override
                public void run() {
                    hideWaiting();
                }
            });
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<List<Categories>> mCall = mRestService.getVeduCloudList(mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<List<Categories>>(){
            @Override
            public void onResponse(Response<List<Categories>> response, Retrofit retrofitClient) {
                List<Categories> mListResp = null;
                if (response.isSuccess()) {
                    mListResp = response.body();
                }else{
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

                // Same merge as the advert request: re-read the cache, replace only the categories
                // with a non-empty list, save, redraw.
                VeduCloudList mVeduCloudList = getVeduCloudList();
                if(mListResp != null && !mListResp.isEmpty()){
                    mVeduCloudList.setCategories(mListResp);

                    // 保存数据
                    String cacheFileName = String.format("%s_%d", VeduCloudList.class.getName(),
                            AppUtil.getAccountType(getContext()).value());
                    AppUtil.saveObject(getContext(), mVeduCloudList, cacheFileName);
                }

                refreshUI(mVeduCloudList);

                // The waiting indicator is hidden on success and on failure alike.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                refreshUI(getVeduCloudList());
                hideWaiting();
            }
        });
    }

    /**
     * Adds one VeduTypeItemView per category, in list order, below any rows already in the layout.
     */
    private void addVeduTypeItems(List<Categories> mCategories){
        int mSize = mCategories.size();
        for(int i=0; i<mSize; i++){
            // Declared final so the "more" click listener below can capture this category.
            final Categories mCategory = mCategories.get(i);
            VeduTypeItemView mVeduTypeItemView = new VeduTypeItemView(getContext());
            mVeduTypeItemView.setVeduType(mCategory.getName());
            mVeduTypeItemView.setData(mCategory.getCourseList());
            mVeduTypeItemView.setVeduMoreListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Bundle mBundle = new Bundle();
                    // The more screen receives the category id under KEY_ID, its name under
                    // KEY_TITLE and its column type under KEY_LEAVE_ID.
                    mBundle.putString("KEY_ID", mCategory.getCategoryId());
                    mBundle.putString("KEY_TITLE", mCategory.getName());
                    mBundle.putInt("KEY_LEAVE_ID", mCategory.getColumnType());
                    SkipActivity.get(getContext()).skipToActivity(VeduCloudMoreActivity.class, mBundle);
                }
            });

            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The 16 is raw pixels, not dp.
            mLayoutParams.bottomMargin = 16;

            mVeduTypeItemLayout.addView(mVeduTypeItemView, mLayoutParams);
        }
    }

    @Override
    public void tryLoadDataAgin() {
        loadData();
    }

    /**
     * doInBackground reads the cache off the main thread, and onPostExecute draws it on the UI
     * thread. Only after that draw are both network requests started.
     */
    private class CacheAsyncTask extends AsyncTask<Object, Void, VeduCloudList>{
        @Override
        protected VeduCloudList doInBackground(Object... objects) {
            return getVeduCloudList();
        }

        @Override
        protected void onPostExecute(VeduCloudList mVeduCloudList) {
            super.onPostExecute(mVeduCloudList);
            refreshUI(mVeduCloudList);
            // 再取正式数据
            RESTUtil.getRest().executeTask(mAdverInfosRunnable);
            RESTUtil.getRest().executeTask(mVeduCloudRunnable);
        }
    }

    /**
     * Reads the cached list for the current account type. It never returns null: on a cache miss
     * it returns a new empty VeduCloudList, so callers can always call its setters.
     */
    private VeduCloudList getVeduCloudList(){
        String cacheFileName = String.format("%s_%d", VeduCloudList.class.getName(),
                AppUtil.getAccountType(getContext()).value());
        VeduCloudList mVeduCloudList = (VeduCloudList)AppUtil.getCacheResp(getContext(),
                cacheFileName);

        // 使用缓存数据
        mReadCacheData = true;

        if(mVeduCloudList == null){
            mVeduCloudList = new VeduCloudList();

            mReadCacheData = false;
        }
        return mVeduCloudList;
    }
}
