/*
 * Lists Jilv score records for one month, filtered by category tabs, and opens a record's details
 * when it is tapped. On creation it sets beginTime to the current month and fetches the
 * categories. The categories become the tabs "全部" plus one tab per category. Tapping a tab stores
 * its id in mClickId and requests page 1. Later paged loads go through loadDataAsync,
 * ReqJiLvRunnable and reqJilvRecordList, so the chosen tab and beginTime persist across pages. The
 * date popup stages the picked month in nowYear, nowMonth and mbeginTime, and only OK copies it
 * into beginTime and reloads.
 */
package com.zenvotra.estudent.ui.home.jljc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.jilvmodel.JilvApprovalInfo;
import com.velvatra.common.http.model.jilvmodel.JilvInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.widget.wheelview.DateChoosePopu;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Description:劲旅成绩列表展示界面
 */
public class JilvResultListActivity extends BaseXListViewActivity<JilvApprovalInfo> {
    /**
     * Total row count from the latest record response. loadDataAsync uses it to decide whether
     * another page exists.
     */
    private int mTotal;
    /**
     * Categories behind the tabs. Tab index i above 0 maps to httpData.get(i - 1), because tab 0
     * is "全部".
     */
    private List<JilvInfo> httpData = new ArrayList<>();
    /**
     * Category id of the selected tab. Empty for the "全部" tab.
     */
    private String mClickId = "";
    private MagicIndicator magicIndicator;
    private ArrayList<String> mPageTitleList = new ArrayList<>();
    private ScrollView tab_indicator_scl;

    private LinearLayout dateLL;
    private TextView date_text;

    private int preYear; //开始时间的默认年
    private int preMonth; //开始时间的默认月

    /**
     * Current year and 1-based month, filled once by initDate.
     */
    private int year;
    private int month;
    /**
     * "yyyy-MM" month string. It is the only date value the record requests send.
     */
    private String beginTime;
    private String endTime;


    /**
     * Month picked in the popup but not yet confirmed. lastTime sets these values, and onPositive
     * commits them.
     */
    private int nowYear;
    private int nowMonth;
    private String mbeginTime;
    private String mendTime;


    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.layout_xlistview;
    }

    @Override
    public void onCenterViewCreated(View view) {
        super.onCenterViewCreated(view);
        dateLL = (LinearLayout) view.findViewById(R.id.date_ll);
        date_text = (TextView) view.findViewById(R.id.date_text);
        // Runs after date_text is found, because initDate writes the month label.
        initDate();
        dateLL.setVisibility(View.VISIBLE);
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopuData();
            }
        });
        tab_indicator_scl = (ScrollView) findViewById(R.id.tab_indicator_scl);
        magicIndicator = (MagicIndicator) findViewById(R.id.tab_indicator);
        // The tabs only appear after this asynchronous category request succeeds.
        reqJilvList();
    }

    /**
     * Builds the tab strip. Tab width comes from the screen width in dp. On a 360 dp screen, more
     * than 4 titles makes each tab 120 dp in a scrollable strip (adjust mode off). With 3 titles
     * each tab is also 120 dp, but adjust mode is on. Integer division drops any remainder.
     */
    private void initMagicIndicator() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int pxWidth = dm.widthPixels;
        int pmWidth = UIUtil.px2dip(this, pxWidth);
        final CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mPageTitleList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853"));
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No ViewPager drives this navigator, so a tap reports selection, a
                        // settled scroll offset and an idle state (0) by hand to move the
                        // highlight.
                        commonNavigator.onPageSelected(index);
                        commonNavigator.onPageScrolled(index, 0, 0);
                        commonNavigator.onPageScrollStateChanged(0);
                        if (httpData != null && httpData.size() > 0) {
                            // The "全部" tab clears the filter. Every tab tap restarts at page 1
                            // with 20 rows.
                            if (index == 0) {
                                mClickId = "";
                                reqJilvRecordList("", 1, 20);
                            } else {
                                String clickId = httpData.get(index - 1).getId();
                                mClickId = clickId;
                                reqJilvRecordList(clickId, 1, 20);
                            }

                        }
                    }
                });
                if (mPageTitleList.size() > 4) {
                    commonNavigator.setAdjustMode(false);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, pmWidth / 3));
                } else if (mPageTitleList.size() <= 4) {
                    commonNavigator.setAdjustMode(true);
                    simplePagerTitleView.setWidth(UIUtil.dip2px(context, pmWidth / mPageTitleList.size()));
                }
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null means no indicator is drawn under the titles.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_jilv_result;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, JilvApprovalInfo item, boolean isScrolling) {
        // Uses the same score rule as the detail screen: fuScore is shown when zhScore parses to
        // 0.0.
        mHolder.setText(R.id.item_name, item.getUserName())
                .setText(R.id.item_type_child, item.getDicLevel2Name())
                .setText(R.id.item_type, item.getDicLevel1Name())
                .setText(R.id.item_class, item.getClassName())
                .setText(R.id.item_time, "提交时间：" + item.getCreateTime().replaceAll("-", "/"))
                .setText(R.id.item_score, 0.0 == (Double.parseDouble(item.getZhScore())) ? item.getFuScore() : item.getZhScore())
                .loadHeaderIconUrl(R.id.item_header, item.getUserPhoto());
    }

    @Override
    public void onItemClick(JilvApprovalInfo item) {
        Intent intent = new Intent(getContext(), JilvRecordDetaiActivity.class);
        // JilvApprovalInfo travels as a Serializable extra, and the detail screen reads it back
        // under "KSY_DATA".
        intent.putExtra("KSY_DATA", item);
        startActivity(intent);
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always loads. A later page loads only if earlier pages have not covered mTotal.
        // With mTotal 45 and pageSize 20, page 3 loads (45 > 40), while page 4 (45 > 60 is false)
        // marks the list complete and adds nothing.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new ReqJiLvRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    /**
     * Holds the page arguments. mClickId is read when run() executes, so a tab chosen in the
     * meantime applies.
     */
    private class ReqJiLvRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private ReqJiLvRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            // Paged loads pass the selected tab's id. An empty id requests the list without a
            // category filter.
            reqJilvRecordList(mClickId, nextPage, pageSize);
        }
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public void initParams() {
        super.initParams();
        hideRight();
        setMiddleTxt("操行记录");
        // Colour 0 makes the 2-pixel divider fully transparent, so it acts as spacing.
        getListView().setDivider(new ColorDrawable(0));
        getListView().setDividerHeight(2);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. Months below 10 are zero-padded, so month 3 of
     * year Y gives "Y-03". The label keeps the unpadded month.
     */
    private void initDate() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        if (month < 10) {
            beginTime = year + "-0" + month;
        } else {
            beginTime = year + "-" + month;
        }
        endTime = beginTime;
        preYear = year;
        preMonth = month;
        date_text.setText(year + "年" + month + "月");
    }

    /**
     * Returns silently without a cached login, so the list gets no update. A non-empty clickId
     * selects the filtered endpoint, and an empty one selects the unfiltered endpoint.
     */
    private void reqJilvRecordList(String clickId, int nextPage, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null == mLoginResp) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("daily");
        Call<ListResp<JilvApprovalInfo>> mCall;
        if (!clickId.equals("")) {
            mCall = mRestService.getJilvRecordList_new(mLoginResp.getAccessToken(), beginTime, clickId, nextPage, pageSize);
        } else {
            mCall = mRestService.getJilvRecordList(mLoginResp.getAccessToken(), beginTime, nextPage, pageSize);
        }
        mCall.enqueue(new Callback<ListResp<JilvApprovalInfo>>() {
            @Override
            public void onResponse(Response<ListResp<JilvApprovalInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<JilvApprovalInfo> mListResp = response.body();
                    if (null != mListResp) {
                        mTotal = mListResp.getTotal();
                        // Compares against the base class's page size, not the pageSize argument.
                        // With total 45 on page 3 of size 20, 45 < 60 marks the last page.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        List<JilvApprovalInfo> stuInfos = mListResp.getRows();
                        // Rows are expected to be non-null whenever the body is present.
                        if (!stuInfos.isEmpty()) {
                            hideBackground();
                            addDataToAdapter(stuInfos);
                        } else {
                            // Adding null lets the base list finish its load state before the
                            // empty-list background is shown.
                            addDataToAdapter(null);
                            hideNoData();
                            showBackgroud(R.drawable.subject, "还没有操行记录哦~~");
                        }
                    }
                } else {
                    // On an HTTP error the list shows the empty background, then the error body is
                    // parsed for a message.
                    addDataToAdapter(null);
                    hideNoData();
                    showBackgroud(R.drawable.subject, "还没有操行记录哦~~");
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure shows the same empty background without any message.
                addDataToAdapter(null);
                hideNoData();
                showBackgroud(R.drawable.subject, "还没有操行记录哦~~");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Dims the window and shows the month picker (days hidden). Only lastTime stores picks, and
     * onchanged is left empty.
     */
    public void initPopuData() {
        //弹出pop时，背景变半透明
        backgroundAlpha(0.5f);
        DateChoosePopu mPopu = new DateChoosePopu();
        mPopu.showPop(date_text, getContext(), 3).showDays(false)
                .setOnchangedListener(new DateChoosePopu.OnChangedLister() {
                    @Override
                    public void onchanged(int n_year, int n_month, int n_day, int n_hour, int n_min) {
                    }
                }).setOnResultClickListener(new DateChoosePopu.OnResultClickLisener() {

            @Override
            public void onNagetive(PopupWindow popu) {
                // Cancel leaves the staged month unapplied. beginTime and the list stay unchanged.
                popu.dismiss();
                backgroundAlpha(1f);
            }

            @Override
            public void onPositive(PopupWindow popu) {
                // Relies on lastTime having filled mbeginTime before OK. The label then shows the
                // zero-padded month, such as "03", unlike initDate's label.
                beginTime = mbeginTime;
                endTime = mendTime;
                preYear = nowYear;
                preMonth = nowMonth;
                String[] arr = beginTime.split("-");
                date_text.setText(arr[0] + "年" + arr[1] + "月");
                popu.dismiss();
                backgroundAlpha(1f);
                // Reloads through the base list, which pages from 1 again with the new beginTime
                // and the current mClickId.
                loadData();
            }

            @Override
            public void lastTime(int n_year, int n_month, int n_day, int n_hour, int n_min) {
                nowYear = n_year;
                nowMonth = n_month;
                mbeginTime = n_year + "-" + (n_month < 10 ? "0" : "") + n_month;
                mendTime = n_year + "-" + (n_month < 10 ? "0" : "") + n_month;
            }
        });

        PopupWindow popuwindow = mPopu.getPopupWindow();
        // Restores full window alpha on any dismissal, including taps outside the popup.
        popuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //关闭popu时调用
                popuwindow.dismiss();
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Fetches the categories once for the tabs. The waiting indicator is cleared on every exit
     * path: no login, no network, response or failure.
     */
    private void reqJilvList() {
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null == mLoginResp) {
            hideWaiting();
            return;
        }
        if (showNetError()) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("daily");
        Call<List<JilvInfo>> mCall = mRestService.getLiveList(mLoginResp.getAccessToken(), "2", "0");
        mCall.enqueue(new Callback<List<JilvInfo>>() {
            @Override
            public void onResponse(Response<List<JilvInfo>> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()) {
                    // The response body replaces httpData and may be null, so tab clicks re-check
                    // it.
                    httpData = response.body();
                    if (httpData != null && httpData.size() != 0) {
                        tab_indicator_scl.setVisibility(View.VISIBLE);
                        // "全部" goes first, which shifts each category's tab index up by one.
                        mPageTitleList.add("全部");
                        for (int i = 0; i < httpData.size(); i++) {
                            mPageTitleList.add(httpData.get(i).getValue());
                        }
                        initMagicIndicator();
                    } else {
                        // Without categories the tab area is hidden, and the list still loads
                        // unfiltered.
                        tab_indicator_scl.setVisibility(View.GONE);
                    }
                } else {
                    // A failed category request shows the no-data state instead of tabs.
                    showNoData("");
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                showNoData("");
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }
}
