/*
 * Shows a row of rank tabs fetched from the server, with a list fragment for the selected rank
 * below them. onCenterViewCreated starts a background task that calls reqRunksTags. On success,
 * the rank names fill mPageTitleList, initMagicIndicator builds the tab row, and a fragment for
 * the first rank goes into vedu_content. Tapping a tab sets rankId and swaps in a new fragment.
 * fragmentReplace also passes on columnType and mCategoryId, which initParams reads from the
 * intent. The fragment reports its result count back through opNum, which switches the count label
 * and the background.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.VeduRanks;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ScaleTransitionPagerTitleView;
import com.velvatra.veducloud.main.ui.frgment.VeduClassificationListFragment;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implements OpNumListener so each list fragment it creates can report its result count back to
 * this screen.
 */
public class NewClassificationListDetailsActivity extends BaseTitleActivity implements VeduClassificationListFragment.OpNumListener {
    private MagicIndicator magicIndicator;
    private TextView numberTv;
    /**
     * Holds one title per rank, in the same order as veduRankses, so a tab index picks the
     * matching entry in both lists.
     */
    private ArrayList<String> mPageTitleList = new ArrayList<>();
    /**
     * Read from the intent under KEY_LEAVE_ID and passed to each fragment under the same key.
     */
    private int columnType;
    /**
     * Arrives under KEY_ID but goes to the fragment under KEY_LEAVE_TYPE, while KEY_ID there
     * carries rankId instead.
     */
    private String mCategoryId;
    /**
     * Rank of the tab being shown; fragmentReplace reads it at the moment it builds the fragment's
     * arguments.
     */
    private int rankId;
    private List<VeduRanks> veduRankses = new ArrayList<>();
    private LinearLayout vedu_content;
    private ScrollView tab_indicator_layout;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_newclassification_list_detatils_layout;
    }

    @Override
    public void leftClick(View v) {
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
        magicIndicator = view.findViewById(R.id.tab_indicator);
        tab_indicator_layout = view.findViewById(R.id.tab_indicator_layout);
        vedu_content = view.findViewById(R.id.vedu_content);
        numberTv = findViewById(R.id.tv_search_number);
        // The views above must be bound before this runs, because the response callback uses
        // magicIndicator and vedu_content.
        RESTUtil.getRest().executeTask(new VeduRunksRunnable());
    }

    /**
     * Tab widths come from the screen width in dp. For example, a 1080 px screen at density 3
     * gives dp 360. With 6 titles, each tab is 360/4 = 90 dp and the row scrolls. With 3 titles,
     * adjust mode spreads them at 120 dp each.
     */
    private void initMagicIndicator() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int px = dm.widthPixels;
        int dp = UIUtil.px2dip(this, px);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                SimplePagerTitleView simplePagerTitleView;
                // Teacher clients get larger bold titles that keep one colour when selected; other
                // clients get a colour change on selection.
                if (ClientType.TEACHER == AppUtil.getClientType(NewClassificationListDetailsActivity.this.getContext())) {
                    simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                    simplePagerTitleView.setText(mPageTitleList.get(index));
                    simplePagerTitleView.setTextSize(20);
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
                        // No ViewPager drives this navigator, so a tap marks the tab selected by
                        // hand, settles it at offset 0 and sets the idle state before loading
                        // content.
                        commonNavigator.onPageSelected(index);
                        commonNavigator.onPageScrolled(index, 0, 0);
                        commonNavigator.onPageScrollStateChanged(0);
                        // Only a tab tap changes rankId; the new fragment is created afterwards so
                        // that its arguments carry the new id.
                        rankId = veduRankses.get(index).getRankId();
                        VeduClassificationListFragment listFragment = new VeduClassificationListFragment();
                        listFragment.setSearchListener(NewClassificationListDetailsActivity.this);
                        fragmentReplace(listFragment);
                    }
                });
                // The integer division uses dp / 4 above four titles and dp / size otherwise, so
                // at most four tabs fit across the screen at once.
                if (mPageTitleList.size() > 4) {
                    commonNavigator.setAdjustMode(false);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, dp / 4));
                } else if (mPageTitleList.size() <= 4) {
                    commonNavigator.setAdjustMode(true);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, dp / mPageTitleList.size()));
                }
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returns no indicator, so the selection is shown only by the title views' colours
                // and scale.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }


    /**
     * Each call replaces whatever fragment is in vedu_content, so only one rank's list exists at a
     * time. commitAllowingStateLoss lets a commit made after the state is saved, such as from a
     * late network response, go through instead of throwing.
     */
    private void fragmentReplace(VeduClassificationListFragment listFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle data = new Bundle();
        data.putInt("KEY_ID", rankId);
        data.putInt("KEY_LEAVE_ID", columnType);
        data.putString("KEY_LEAVE_TYPE", mCategoryId);
        listFragment.setArguments(data);
        fragmentTransaction.replace(R.id.vedu_content, listFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void initParams() {
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            setMiddleTxt(mBundle.getString("KEY_TITLE"));
            // mCategoryId defaults to "0" when KEY_ID is absent; getInt gives columnType 0 when
            // KEY_LEAVE_ID is absent. Both stay null or 0 if there are no extras at all.
            mCategoryId = mBundle.getString("KEY_ID", "0");
            columnType = mBundle.getInt("KEY_LEAVE_ID");
        }
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }

    /**
     * The tabs stay visible either way. A positive count shows the total label on a white
     * background. Zero or less hides the label with INVISIBLE, which keeps its space, and switches
     * to the common background colour.
     */
    @Override
    public void opNum(int num) {
        if (num > 0) {
            magicIndicator.setVisibility(View.VISIBLE);
            tab_indicator_layout.setVisibility(View.VISIBLE);
            numberTv.setVisibility(View.VISIBLE);
            numberTv.setText("共" + num + "门相关课程");
            vedu_content.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            magicIndicator.setVisibility(View.VISIBLE);
            tab_indicator_layout.setVisibility(View.VISIBLE);
            numberTv.setVisibility(View.INVISIBLE);
            vedu_content.setBackgroundColor(getResources().getColor(R.color.common_bg_color));
        }
    }

    private void reqRunksTags() {
        // Without a cached login there is no token, so no request is sent and the screen stays
        // empty with no error shown.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<List<VeduRanks>> mCall = mRestService.getRanks(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<VeduRanks>>() {
            @Override
            public void onResponse(Response<List<VeduRanks>> response, Retrofit retrofit) {
                // The list is reset first, so an error response leaves veduRankses empty rather
                // than holding old ranks.
                veduRankses = new ArrayList<VeduRanks>();
                if (response.isSuccess()) {
                    veduRankses = response.body();
                    // A null or empty body returns before any tab or fragment is built.
                    if (veduRankses == null || veduRankses.isEmpty()) {
                        return;
                    }
                    rankId = veduRankses.get(0).getRankId();
                    // Names are appended in response order, which keeps title index i and rank
                    // index i matched for the click handler.
                    for (int i = 0; i < veduRankses.size(); i++) {
                        mPageTitleList.add(veduRankses.get(i).getName());
                    }
                    initMagicIndicator();
                    rankId = veduRankses.get(0).getRankId();
                    // The first rank's list is loaded straight away, without waiting for a tap.
                    VeduClassificationListFragment listFragment = new VeduClassificationListFragment();
                    listFragment.setSearchListener(NewClassificationListDetailsActivity.this);
                    fragmentReplace(listFragment);
                } else {
                    // A network error shows the no-network page instead (onFailure).
                    ErrorParseHelper.parseErrorMsg(NewClassificationListDetailsActivity.this.getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // The no-network page's button asks again (tryLoadDataAgin).
                showNetWorkOut();
            }
        });
    }

    /**
     * Hides the no-data view and reruns the same background request that onCenterViewCreated
     * started.
     */
    @Override
    public void tryLoadDataAgin() {
        hideNoData();
        RESTUtil.getRest().executeTask(new VeduRunksRunnable());
    }

    /**
     * Wraps reqRunksTags so RESTUtil's task executor can run it.
     */
    private class VeduRunksRunnable implements Runnable {
        @Override
        public void run() {
            reqRunksTags();
        }
    }
}
