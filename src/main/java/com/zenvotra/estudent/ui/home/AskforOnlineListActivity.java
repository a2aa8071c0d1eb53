/*
 * Shows two pages of request lists, one per query type (waiting and completed), each an
 * AskforOnlineFragment that gets its type string in a bundle under KEY_QUERY_TYPE. Two tab rows
 * follow the same ViewPager: the PagerSlidingTabStrip, filled and listened to by
 * ViewPageFragmentAdapter, and a MagicIndicator whose titles carry a marker suffix on the selected
 * page. When the screen loads, and on each LIST_DATA_CHANGED broadcast, a task fetches the
 * student's totals with the cached login token and then rewrites the strip titles. The receiver is
 * registered in initParams and removed in onDestroy.
 */
package com.zenvotra.estudent.ui.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.ViewPageInfo;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.QueryType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.askfor.ResultSize;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.PagerSlidingTabStrip;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.ViewPagerHelper;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.askfor.AskForApplyActivity;
import com.zenvotra.estudent.ui.fragment.AskforOnlineFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class AskforOnlineListActivity extends BaseTitleActivity {
    private ViewPageFragmentAdapter mTabsAdapter;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * Tab position, TITLES index and SEARCH_TYPE index are the same number. disposeSelect,
     * refreshTitle and getBundle index these arrays directly, so both arrays must keep exactly two
     * entries in matching order.
     */
    private static final String[] TITLES = new String[]{"等待", "完成"};

    private static final QueryType[] SEARCH_TYPE = new QueryType[]{QueryType.WAIT,QueryType.COMPLETED};
    /**
     * Lets other screens trigger a refetch of the totals. It submits the same Runnable that
     * setData uses.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("LIST_DATA_CHANGED")){
                RESTUtil.getRest().executeTask(mAskForMineTotals);
            }
        }
    };

    /**
     * Wraps reqAskForMineTotals so RESTUtil's executor can run it. Every path of that method ends
     * in hideWaiting.
     */
    Runnable mAskForMineTotals = new Runnable() {
        @Override
        public void run() {
            reqAskForMineTotals();
        }
    };
    @Override
    public int centerLayoutId() {
        return R.layout.activity_aksfor_online_list_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    /**
     * The right header button, whose icon is set in onCenterViewCreated, opens the apply screen
     * and logs an analytics event.
     */
    @Override
    public void rightClick(final View v) {
        skipToActivity(AskForApplyActivity.class);
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_QJ.name(),UMengDataDistribution.ES_MAIN_QJ.value());
    }

    @Override
    public void onOtherClick(View view) {

    }

    private MagicIndicator magicIndicator;
    /**
     * getTitleView appends to this list as the navigator builds its titles in index order, so
     * entry 0 is the first tab and entry 1 the second. disposeSelect relies on that order.
     */
    private List<SimplePagerTitleView> viewList = new ArrayList<SimplePagerTitleView>();

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightImg();
        setRightImgResource(R.drawable.office_create_stu);
        hideTileLine();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter constructor attaches itself to the pager and binds the strip, but it has no
        // tabs yet.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        // Tabs must be added before the next line, because notifyDataSetChanged inflates one strip
        // tab for each tab recorded so far.
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();
        // There are only two pages, so a limit of 2 keeps both fragments attached while switching.
        mViewPager.setOffscreenPageLimit(2);

        magicIndicator = (MagicIndicator) findViewById(R.id.tab_indicator);
        initMagicIndicator();
        // Binding to the same pager keeps the MagicIndicator in step with swipes, while title taps
        // move the pager through setCurrentItem.
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * 初始化分类点击部分
     */
    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return TITLES == null ? 0 : TITLES.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                // Every title starts with the marker; the disposeSelect(0) call after setNavigator
                // leaves it only on the first.
                simplePagerTitleView.setText(TITLES[index] + "º");
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853"));
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The suffix moves on a tap, at init, and in the adapter's
                        // onPageSelected when the pager is swiped.
                        disposeSelect(index);
                        mViewPager.setCurrentItem(index);
                    }
                });

                viewList.add(simplePagerTitleView);
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator view is supplied, so selection shows only through the title colours
                // and the suffix.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The size check inside disposeSelect makes this call do nothing if viewList is still
        // empty here.
        disposeSelect(0);
    }

    /**
     * Index 0 puts the marker on the first title and a space on the second; any other index does
     * the reverse. For example, disposeSelect(1) gives TITLES[0]+" " and TITLES[1]+"º". The space
     * keeps both texts one character longer than the bare title.
     */
    private void disposeSelect(int index){
        if(index ==0){
            if(viewList !=null && viewList.size() > 0 ){
                SimplePagerTitleView view = viewList.get(0);
                if(view!= null) view.setText(TITLES[0] + "º");
                SimplePagerTitleView view1 = viewList.get(1);
                if(view1!= null) view1.setText(TITLES[1] + " ");
            }
        }else{
            if(viewList !=null && viewList.size() > 0 ){
                SimplePagerTitleView view = viewList.get(0);
                if(view!= null) view.setText(TITLES[0] + " ");
                SimplePagerTitleView view1 = viewList.get(1);
                if(view1!= null) view1.setText(TITLES[1] + "º");
            }
        }
    }

    @Override
    public void setListener() {
    }

    @Override
    public void initParams() {
        // The header text comes from the KEY_TITLE extra. The registration here is paired with the
        // unregister in onDestroy.
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
        AppUtil.registBroadcast(getContext(),mBroadcastReceiver,"LIST_DATA_CHANGED");
    }

    @Override
    public void setData() {
        // The spinner shown here is hidden on every exit of reqAskForMineTotals: the network-error
        // return, the missing-login return, onResponse and onFailure.
        showWaiting(null);
        RESTUtil.getRest().executeTask(mAskForMineTotals);
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
        adapter.addTab(TITLES[0], TITLES[0], AskforOnlineFragment.class, getBundle(0));
        adapter.addTab(TITLES[1], TITLES[1], AskforOnlineFragment.class, getBundle(1));
    }

    /**
     * For example, position 1 stores QueryType.COMPLETED.value() under KEY_QUERY_TYPE. That bundle
     * becomes the args of the second tab's fragment in getItem.
     */
    private Bundle getBundle(int position) {
        Bundle mBundle = new Bundle();
        mBundle.putString("KEY_QUERY_TYPE",SEARCH_TYPE[position].value());
        return mBundle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtil.unregistBroadcast(getContext(),mBroadcastReceiver);
    }

    /**
     * This runs as a RESTUtil task. It stops early when showNetError reports no network or when no
     * cached LoginResp exists, since the access token is needed for the call.
     */
    private void reqAskForMineTotals() {
        if (showNetError()){
            hideWaiting();
            return;
        }
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
        if (mLoginResp == null){
            hideWaiting();
            return;
        }
        RESTService mRestService =  RESTUtil.getRest().getAskForService("leave");
        Call<ResultSize> mCall = mRestService.getStudentAskForTotals(mLoginResp.getAccessToken());
        // The call is asynchronous; the result is handled in the callback below.
        mCall.enqueue(new retrofit.Callback<ResultSize>() {
            @Override
            public void onResponse(Response<ResultSize> response, Retrofit retrofit) {
                ResultSize mResultSize  = null;
                if (response.isSuccess()){
                    mResultSize  =response.body();
                }else{
                    // One specific server message shows a toast and closes the screen. Any other
                    // error leaves mResultSize null, so the refreshUI call below changes nothing.
                    String errorStr = ErrorParseHelper.parseErrorMsg1(getContext(),response.errorBody());
                    if ("该功能只有非挂读生可操作".equals(errorStr)){
                        ToastManager.getInstance(getContext()).show("该功能只有非挂读生可操作");
                        hideWaiting();
                        finish();
                    }
                }
                refreshUI(mResultSize);
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure " +throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Only runs when a result body arrived. Each query type resets the strip tab at its index to
     * the bare title: WAIT goes to 0 and COMPLETED to 1.
     */
    private void refreshUI(ResultSize mResultSize) {
        if (mResultSize != null){
            for (QueryType mQueryType : SEARCH_TYPE) {
                if (mQueryType == QueryType.WAIT){
                    refreshTitle(0);
                }else if(mQueryType == QueryType.COMPLETED){
                    refreshTitle(1);
                }
            }
        }
    }

    private void refreshTitle(int mIndex,int  size) {
        String title = TITLES[mIndex];
        String tabTitle = String.format("%s(%s)",title,size);
        mTabStrip.setPageTabTitleNew(mIndex,tabTitle,size+"");
    }

    /**
     * Replaces the strip tab text at mIndex with the plain title from TITLES.
     */
    private void refreshTitle(int mIndex) {
        String title = TITLES[mIndex];
        mTabStrip.setPageTabTitle(mIndex,title);
    }

    /**
     * 翻页适配器
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {
        /**
         * Pages are described by ViewPageInfo entries in mTabs. The list order is the page order
         * used by getItem, getPageTitle and the strip.
         */
        private final Context mContext;
        private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
        private final ViewPager mViewPager;

        protected PagerSlidingTabStrip mPagerStrip;

        /**
         * Wiring happens in the constructor: the adapter becomes the pager's adapter and the
         * strip's page-change listener, then the strip is bound to the pager.
         */
        public ViewPageFragmentAdapter(FragmentManager fm,
                                       PagerSlidingTabStrip pageStrip, ViewPager pager) {
            super(fm);
            mContext = pager.getContext();
            mPagerStrip = pageStrip;
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mPagerStrip.setOnPageChangeListener(this);
            mPagerStrip.setViewPager(mViewPager);
        }

        /**
         * Only records the page. The pager and strip see it after the next notifyDataSetChanged.
         */
        public void addTab(String title, String tag, Class<?> clss, Bundle bundle) {
            ViewPageInfo info = new ViewPageInfo(title, tag, clss, bundle);
            mTabs.add(info);
        }

        /**
         * Each call inflates and appends a new strip tab view for every recorded page, so it is
         * meant to run once after all addTab calls.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            for (ViewPageInfo tabInfo : mTabs) {
                TextView v = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_sliding_tab_item,null);
                v.setText(tabInfo.title);
                mPagerStrip.addTab(v);
            }
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /**
         * Builds the fragment by class name with the page's bundle as arguments.
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position.
         */
        @Override
        public Fragment getItem(int position) {
            ViewPageInfo info = mTabs.get(position);
            return Fragment.instantiate(mContext, info.clss.getName(),
                    info.args);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).title;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        /**
         * Keeps the MagicIndicator suffix in step when the page changes by swipe instead of by a
         * title tap.
         */
        @Override
        public void onPageSelected(int position) {
            disposeSelect(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
