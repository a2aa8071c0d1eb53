/*
 * Shows a two-page feed (page 0 is the "本校" list, page 1 the "热门" list) in a view pager, and keeps
 * the pager and a radio-button tab bar pointing at the same page. It also fetches a count for a
 * badge over the top-right icon from a REST call. That call runs from loadData, from
 * tryLoadDataAgin and from a "REFRESH_ABOUT" broadcast. The receiver is registered in initWidget
 * and removed in onDestroyView. A retry sets isComeLoadFromNonet, which the response callbacks
 * read and then clear so that the page 0 list also reloads.
 */
package com.zenvotra.estudent.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.BaseFragmentPagerAdapter;
import com.velvatra.common.base.fragment.BaseDataFragment;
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
import com.velvatra.commonlib.applib.imageselector.zone.fragment.ZoneAllFagment;
import com.velvatra.commonlib.applib.imageselector.zone.fragment.ZoneHotFagment;
import com.zenvotra.estudent.R;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 圈子
 */
public class MainOnlineFragment extends BaseDataFragment implements
        NestRadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private RadioButton radioButton1, radioButton2;
    private NestRadioGroup mRadioGroup;
    private ImageView addNewImgView;
    private TextView mnumTv;
    private ImageView rightImgView;
    private MainViewPager mViewPager;
    /**
     * Index of the page shown, 0 or 1. Both onCheckedChanged and onPageSelected write it, so it
     * always follows the last change from either side.
     */
    private int mCurrIndex;
    private BaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
    private ZoneAllFagment zoneAllFagment;
    /**
     * Only tryLoadDataAgin sets this flag. Both response callbacks clear it after use, so a plain
     * load or a broadcast refresh never reloads the list.
     */
    private boolean isComeLoadFromNonet = false;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_main_online_student;
    }

    @Override
    protected void initWidget(final View root, Bundle savedInstanceState) {

        mRadioGroup = (NestRadioGroup) root.findViewById(R.id.middle_radio_group);
        radioButton1 = (RadioButton) root.findViewById(R.id.rb_all);
        radioButton2 = (RadioButton) root.findViewById(R.id.rb_hot);
        rightImgView = (ImageView) root.findViewById(R.id.title_right_img);

        mnumTv = (TextView) root.findViewById(R.id.zone_num_tv);

        mViewPager = (MainViewPager) root.findViewById(R.id.viewPager);
        // There are two pages, so a limit of 2 keeps both pages alive while the user switches
        // between them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setScrollEnabled(true);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(mCurrIndex);
        // Gives tab 0 its selected look at startup, the same as the rb_all branch of
        // onCheckedChanged.
        radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
        radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);
        //主采用Fragment适配器
        mBaseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(),
                this.getContext());
        mBaseFragmentPagerAdapter.addTab("", "", ZoneAllFagment.class, null);//本校
        mBaseFragmentPagerAdapter.addTab("", "", ZoneHotFagment.class, null);//热门
        // Keeps the page 0 fragment so the tab click, the retry path and the REFRESH_ALL broadcast
        // can call onRefresh or notifyAdapter on it. Every use is null-checked.
        zoneAllFagment = (ZoneAllFagment) mBaseFragmentPagerAdapter.getItem(0);

        mViewPager.setAdapter(mBaseFragmentPagerAdapter);

        addNewImgView = (ImageView) root.findViewById(R.id.iv_add_new);
        addNewImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ZoneAddNewActivity.class);
                startActivity(intent);
            }
        });
        // Listens for two actions that mHomeReceiver handles. It is paired with the unregister in
        // onDestroyView, and both use getContext().
        AppUtil.registBroadcast(this.getContext(), mHomeReceiver, "REFRESH_ABOUT", "REFRESH_ALL");

    }

    @Override
    public void tryLoadDataAgin() {
        // Set before the request so that whichever callback finishes it will also reload the page
        // 0 list.
        isComeLoadFromNonet = true;
        RESTUtil.getRest().executeTask(mMineTotals);
    }

    @Override
    protected void initParams() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters so a broadcast arriving after the views are gone doesn't trigger a count
        // fetch or a list update.
        AppUtil.unregistBroadcast(this.getContext(), mHomeReceiver);
    }

    @Override
    protected void setListener() {
        // The radio group moves the pager here, and onPageSelected moves the radio group back
        // after a swipe. Together they keep the two in step.
        mRadioGroup.setOnCheckedChangeListener(this);
        rightImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToActivity(ZoneAboutActivity.class);
                // Hides the badge as soon as the user opens the about page. The next count fetch
                // shows it again if the count is not zero.
                mnumTv.setVisibility(View.GONE);
            }
        });
        // A click fires even when this tab is already checked, unlike the checked-change listener.
        // Tapping the selected tab therefore reloads its list.
        radioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (zoneAllFagment != null) {
                    zoneAllFagment.onRefresh();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load only requests the badge count. The list pages load their own data.
        RESTUtil.getRest().executeTask(mMineTotals);
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        // Each branch moves the pager, stores the index, swaps the green text and background
        // between the two buttons and logs an analytics event through EventUtil. The add button is
        // shown only on page 0.
        if (checkedId == R.id.rb_all) {
            mViewPager.setCurrentItem(0);
            mCurrIndex = 0;
            radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
            radioButton2.setTextColor(getResources().getColor(R.color.text_color_01));
            radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);
            radioButton2.setBackground(null);
            addNewImgView.setVisibility(View.VISIBLE);

            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_ALL.name()
                    , UMengDataDistribution.ES_STU_SDAY_ALL.value());

        } else if (checkedId == R.id.rb_hot) {
            mViewPager.setCurrentItem(1);
            mCurrIndex = 1;
            radioButton1.setTextColor(getResources().getColor(R.color.text_color_01));
            radioButton2.setTextColor(getResources().getColor(R.color.student_style_green));
            radioButton2.setBackgroundResource(R.drawable.selector_main_tab_student);
            radioButton1.setBackground(null);
            addNewImgView.setVisibility(View.GONE);


            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_HOT.name()
                    , UMengDataDistribution.ES_STU_SDAY_HOT.value());

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is treated as page 1, which fits the two tabs added in
        // initWidget.
        mCurrIndex = position;
        if (position == 0) {
            mRadioGroup.check(R.id.rb_all);
        } else {
            mRadioGroup.check(R.id.rb_hot);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Wraps the request as a Runnable so loadData, tryLoadDataAgin and the broadcast receiver can
     * all hand the same task to executeTask.
     */
    Runnable mMineTotals = new Runnable() {

        @Override
        public void run() {
            reqMineTotals();
        }
    };

    private void reqMineTotals() {
        // With no cached login, no request is made. In that case hideWaiting is not called here
        // and isComeLoadFromNonet stays set until a later response arrives.
        LoginResp mLoginResp = AppUtil.getCacheResp(this.getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ZoneCount> mCall = mRestService.getZoneCount(
                mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ZoneCount>() {
            @Override
            public void onResponse(Response<ZoneCount> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ZoneCount mResultSize = response.body();
                    // A count of 0 hides the badge. Any other value is shown as text, so a count
                    // of 5 makes the badge read "5".
                    if (mResultSize.getCount() == 0) {
                        mnumTv.setVisibility(View.GONE);
                    } else {
                        mnumTv.setVisibility(View.VISIBLE);
                        mnumTv.setText("" + mResultSize.getCount());
                    }
                } else {
                    // The error body goes to ErrorParseHelper. The retry and waiting logic below
                    // runs after both success and error.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

                // This tail matches the one in onFailure: reload the list only when the call came
                // from a retry, clear the flag, then hide the waiting indicator.
                if (isComeLoadFromNonet) {
                    if (zoneAllFagment != null) {
                        zoneAllFagment.onRefresh();
                    }
                }
                isComeLoadFromNonet = false;
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {

                // Even when the request fails, a retry still reloads the page 0 list.
                if (isComeLoadFromNonet) {
                    if (zoneAllFagment != null) {
                        zoneAllFagment.onRefresh();
                    }
                }
                isComeLoadFromNonet = false;

                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * 主页广播接收
     */
    BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // "REFRESH_ABOUT" fetches the badge count again. "REFRESH_ALL" only goes to
            // autoRefreshTimeline and makes no count request.
            if ("REFRESH_ABOUT".equals(action)) {
                // 始终刷新
                RESTUtil.getRest().executeTask(mMineTotals);
            } else if ("REFRESH_ALL".equals(action)) {
                // 更新列表
                autoRefreshTimeline();
            }
        }
    };

    /**
     * Sets the tab labels and the empty-list hint text. The null checks let this run before
     * initWidget has found the views or built the page 0 fragment.
     */
    public void refresh() {
        if (radioButton1 != null) {
            radioButton1.setText("本校");
        }
        if (radioButton2 != null) {
            radioButton2.setText("热门");
        }
        if (zoneAllFagment != null && zoneAllFagment.showZoneTv != null) {
            zoneAllFagment.showZoneTv
                    .setText("太冷清了，快去发布动态吧");
        }
    }

    /**
     * Does nothing if the page 0 fragment hasn't been created yet. Otherwise it calls
     * notifyAdapter on it.
     */
    public void autoRefreshTimeline() {
        if (zoneAllFagment != null) {
            zoneAllFagment.notifyAdapter();
        }
    }
}
