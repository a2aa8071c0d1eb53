/*
 * Shows a paged, pull-to-refresh list of internship reports for one period type (day, week or
 * month), chosen with three tabs, and lets the user open or write reports. Each page load goes
 * from loadDataAsync to a REST request on RESTUtil's executor, and the response updates mTotal and
 * feeds rows to the base list adapter. timeStatus is shared by the tab listeners and the request,
 * so switching tabs reloads with the new period. gotoSubMit is set before an editor screen opens
 * and makes onResume reload once on return. Permission data read in initWidget decides which write
 * buttons in the top-right popup are active.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseXListViewFragment;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.dgsx.DgReportInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.dialog.DialogGenerator;
import com.zenvotra.estudent.ui.widget.CircleTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 顶岗实习：日志
 */
public class DgLogFragment extends BaseXListViewFragment<DgReportInfo> {

    private ImageView finishIv;

    /**
     * Anchor view for the write popup shown by disposeRightOp.
     */
    private View hide_view;
    private RadioButton dayRb;//天
    private RadioButton weekRb;//周
    private RadioButton monthRb;//月
    /**
     * Underlines for the three tabs; showBttomLime keeps only the selected tab's line visible.
     */
    private View buttum_line1, buttum_line2, buttum_line3;//底部的线
    private ImageView rightImg;
    private RelativeLayout xunke_content;
    /**
     * Empty-state layout, swapped with xunke_content by showNoData and hideNoData.
     */
    private LinearLayout background_ll;
    /**
     * 1：日，2：周， 3：月
     */
    private int timeStatus = 1;
    /**
     * Set just before an editor screen opens; onResume reloads the list once and clears it, so the
     * list reflects any report just written or edited.
     */
    private boolean gotoSubMit = false;
    /**
     * Total row count from the last successful response; loadDataAsync uses it to decide whether
     * another page exists.
     */
    private int mTotal;
    /**
     * Maps permission name to funcMark; only the values are checked, by containsValue in
     * disposeRightOp.
     */
    private Map<String, String> itemMap = new HashMap<String, String>();
    private boolean permissionsFlag = false;
    private List<FunctionResourcesEntity> functionResources;

    @Override
    public int initLayoutId() {
        return R.layout.fragment_dg_log;
    }

    protected void initWidget(View view, Bundle savedInstanceState) {
        super.initWidget(view, savedInstanceState);
        setUserVisibleHint(true);
        hide_view = view.findViewById(R.id.hide_view);

        finishIv = (ImageView) view.findViewById(R.id.title_left_img);
        finishIv.setImageResource(R.drawable.back_stu);

        dayRb = (RadioButton) view.findViewById(R.id.day_checkingin_rb);
        weekRb = (RadioButton) view.findViewById(R.id.week_checking_rb);
        monthRb = (RadioButton) view.findViewById(R.id.month_checking_rb);
        buttum_line1 = view.findViewById(R.id.buttum_line1);
        buttum_line2 = view.findViewById(R.id.buttum_line2);
        buttum_line3 = view.findViewById(R.id.buttum_line3);
        rightImg = (ImageView) view.findViewById(R.id.title_right_img);
        xunke_content = (RelativeLayout) view.findViewById(R.id.xunke_content);
        background_ll = (LinearLayout) view.findViewById(R.id.background_ll);

        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_DGSX_RZ_FW.name(), UMengDataDistribution.ES_MODULE_DGSX_RZ_FW.value());
        // When the switch for this key is off, or its data list is null, itemMap stays empty. With
        // the switch on and no data, all three write buttons are therefore shown greyed out.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(getActivity(), "顶岗实习36");
        if (permissionsFlag) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(getActivity(), "顶岗实习36");
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }

    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_dg_log;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, final DgReportInfo item, boolean isScrolling) {
        // Dashes become slashes, and the create time loses everything up to and including its
        // first dash, so text shaped like yyyy-MM-dd HH:mm is shown as MM/dd HH:mm. If there is no
        // dash, indexOf gives -1 and substring(0) keeps the whole string. The evaluation mark
        // shows for every status except 1.
        mHolder.loadHeaderIconUrl(R.id.log_item_header, item.getStudentPhoto())
                .setText(R.id.log_item_name, item.getStudentName())
                .setText(R.id.log_item_time1, item.getReportName().replace("-", "/"))
                .setText(R.id.log_item_time, item.getCreateTime().substring(item.getCreateTime().indexOf("-") + 1).replace("-", "/"))
                .setText(R.id.log_item_content, item.getContent())
                .setVisible(R.id.log_item_pingjia, item.getStatus() != 1);
        // Status 1 opens the editor with the item under "KSY_DATA" and flags a reload on return.
        // Any other status opens the read-only detail screen and does not reload.
        mHolder.setOnClickListener(R.id.log_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入编辑状态
                if (item.getStatus() == 1) {
                    gotoSubMit = true;
                    skipToActivity(DgDayReportActivity.class, "KSY_DATA", item);
                } else {
                    //查看详情
                    skipToActivity(DgReportDetailActivity.class, "KSY_DATA", item);
                }
            }
        });
    }


    @Override
    public void onItemClick(DgReportInfo item) {

    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // The first page is always requested. A later page is requested only if mTotal exceeds the
        // rows already covered: with mTotal 25 and pageSize 10, page 3 is requested (25 > 20) but
        // page 4 is not (25 > 30 is false). In that case the list is marked fully loaded and null
        // is passed on to end the loading state.
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new DgLogListRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            fillDataToAdapter(null);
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
    protected void showNoData(String emptyMsg) {
        // The container holding the list is hidden and the empty-state layout is shown instead.
        xunke_content.setVisibility(View.GONE);
        background_ll.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideNoData() {
        xunke_content.setVisibility(View.VISIBLE);
        background_ll.setVisibility(View.GONE);
    }

    @Override
    protected void initParams() {
        super.initParams();
        // A transparent 18-pixel divider leaves a gap between report cards without drawing a line.
        this.getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        this.getListView().setDividerHeight(18);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setListener() {
        super.setListener();
        //日
        dayRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the tab that is already selected does nothing, so it does not trigger a
                // duplicate reload.
                if (timeStatus != 1) {
                    timeStatus = 1;
                    showBttomChecked(timeStatus);
                    loadData();
                }
            }
        });
        //周
        weekRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeStatus != 2) {
                    timeStatus = 2;
                    showBttomChecked(timeStatus);
                    loadData();
                }
            }
        });
        //月
        monthRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeStatus != 3) {
                    timeStatus = 3;
                    showBttomChecked(timeStatus);
                    loadData();
                }
            }
        });
        //完成
        finishIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // Opens the popup with the day, week and month write buttons.
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disposeRightOp();
            }
        });
    }

    /**
     * 展示右上角
     */
    private void disposeRightOp() {
        // The popup is anchored at hide_view and dims the host to 0.5 alpha, and its dismiss
        // listener restores 1. Both casts require the host activity to be a DgHomeActivity.
        DialogGenerator.showAsDropDowmPop(getActivity(), R.layout.dialog_pop_dg_write, hide_view,
                new DialogGenerator.OnEventListener<PopupWindow>() {

                    @Override
                    public void eventListener(View parentView, final PopupWindow window) {
                        ((DgHomeActivity) DgLogFragment.this.getActivity()).backgroundAlpha(0.5f);
                        final CircleTextView mCircleTextView1 = (CircleTextView) parentView.findViewById(R.id.dg_write_circle1);
                        final CircleTextView mCircleTextView2 = (CircleTextView) parentView.findViewById(R.id.dg_write_circle2);
                        final CircleTextView mCircleTextView3 = (CircleTextView) parentView.findViewById(R.id.dg_write_circle3);
                        TextView dg_write_quit = (TextView) parentView.findViewById(R.id.dg_write_quit);


                        // With the permission switch on, each button is colored and clickable only
                        // if itemMap holds its funcMark. Otherwise it is drawn grey and a click
                        // shows a no-permission toast. With the switch off, all three buttons are
                        // enabled.
                        if (permissionsFlag) {
                            if (itemMap.containsValue("daily_paper_add")) {
                                circleTextViewItemShow(mCircleTextView1, "#51D498", "日", true, window);
                            } else {
                                circleTextViewItemShow(mCircleTextView1, "#ededed", "日", false, window);
                            }
                            if (itemMap.containsValue("week_paper_add")) {
                                circleTextViewItemShow(mCircleTextView2, "#FAC149", "周", true, window);
                            } else {
                                circleTextViewItemShow(mCircleTextView2, "#ededed", "周", false, window);
                            }
                            if (itemMap.containsValue("month_paper_add")) {
                                circleTextViewItemShow(mCircleTextView3, "#6BDCF2", "月", true, window);
                            } else {
                                circleTextViewItemShow(mCircleTextView3, "#ededed", "月", false, window);
                            }
                        } else {
                            disposeCircleShowOp(window, mCircleTextView1, mCircleTextView2, mCircleTextView3);
                        }

                        // The quit text only dismisses, and the dismiss listener below then
                        // restores the background alpha.
                        dg_write_quit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                window.dismiss();
                            }
                        });
                        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                ((DgHomeActivity) DgLogFragment.this.getActivity()).backgroundAlpha(1f);
                            }
                        });
                    }
                }
        );
    }

    /**
     * Enables all three write buttons unconditionally, with the same colors and titles as the
     * granted branch of circleTextViewItemShow.
     */
    private void disposeCircleShowOp(final PopupWindow window, CircleTextView mCircleTextView1,
                                     CircleTextView mCircleTextView2, CircleTextView mCircleTextView3) {
        //日
        mCircleTextView1.isShowMoreWords(false).setCircleColor("#51D498").setBigText("日").drawView();
        //周
        mCircleTextView2.isShowMoreWords(false).setCircleColor("#FAC149").setBigText("周").drawView();
        //月
        mCircleTextView3.isShowMoreWords(false).setCircleColor("#6BDCF2").setBigText("月").drawView();
        //日报
        mCircleTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSubMit = true;
                skipToActivity(DgDayReportActivity.class, "KEY_TITLE", "写日报");
                window.dismiss();

            }
        });
        //周报
        mCircleTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSubMit = true;
                skipToActivity(DgDayReportActivity.class, "KEY_TITLE", "写周报");
                window.dismiss();

            }
        });
        //月报
        mCircleTextView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSubMit = true;
                skipToActivity(DgDayReportActivity.class, "KEY_TITLE", "写月报");
                window.dismiss();

            }
        });
    }

    /**
     * The editor title is built from the button text, so "日" gives "写日报", the same title
     * disposeCircleShowOp passes. The popup stays open when permission is missing.
     */
    private void circleTextViewItemShow(CircleTextView mCircleTextView, String colorStr, final String textStr, final boolean isPermissions, final PopupWindow window) {
        mCircleTextView.isShowMoreWords(false).setCircleColor(colorStr).setBigText(textStr).drawView();
        mCircleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPermissions) {
                    gotoSubMit = true;
                    //标题随所点的日、周、月而定
                    skipToActivity(DgDayReportActivity.class, "KEY_TITLE", "写" + textStr + "报");
                    window.dismiss();
                } else {

                    ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions_commit_show));

                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after returning from a screen that set gotoSubMit. Ordinary resumes keep
        // the current list.
        if (gotoSubMit) {
            loadData();
            gotoSubMit = false;
        }
    }

    private void reqDgLogList(final int pageIndex, int pageSize) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login response, no request is sent.
        if (mLoginResp == null) return;

        // The request carries the access token, timeStatus as a string ("1" day, "2" week, "3"
        // month), the page index and the page size.
        RESTService mRestService = RESTUtil.getRest()
                .getServiceAt8083("company");

        //1：日，2：周， 3：月
        Call<ListResp<DgReportInfo>> mCall =
                mRestService.getDgRepotList(mLoginResp.getAccessToken(), ("" + timeStatus),
                        pageIndex, pageSize);
        mCall.enqueue(new retrofit.Callback<ListResp<DgReportInfo>>() {
            @Override
            public void onResponse(Response<ListResp<DgReportInfo>> response, Retrofit retrofit) {
                List<DgReportInfo> reportInfos = null;
                if (response.isSuccess()) {
                    ListResp<DgReportInfo> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // The end of the data is detected with getPageSize() rather than the
                        // pageSize argument. With mTotal 25, page 3 and size 10, 25 <= 30 holds,
                        // so no further pages load.
                        if (mTotal <= pageIndex * getPageSize()) {
                            setLoadAllData(true);
                        }
                        reportInfos = mListResp.getRows();
                    }
                } else {
                    // On an HTTP error the error body is parsed for display, and reportInfos stays
                    // null.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Null is passed when the response failed or had no body, so the adapter still
                // leaves its loading state.
                fillDataToAdapter(reportInfos);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On a network failure, null ends the loading state just as an error response
                // does.
                fillDataToAdapter(null);
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    private void fillDataToAdapter(List<DgReportInfo> reportInfos) {
        addDataToAdapter(reportInfos);
    }

    /**
     * 切换检查时间段
     *
     * @param timeStatus 检查时间段
     */
    public void showBttomChecked(int timeStatus) {

        if (timeStatus == 1) {
            showBttomLime(buttum_line1, buttum_line2, buttum_line3);
            showBttomRadio(dayRb, weekRb, monthRb);
        } else if (timeStatus == 2) {
            showBttomLime(buttum_line2, buttum_line1, buttum_line3);
            showBttomRadio(weekRb, dayRb, monthRb);
        } else {
            showBttomLime(buttum_line3, buttum_line2, buttum_line1);
            showBttomRadio(monthRb, dayRb, weekRb);
        }
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_DGSX_RZ_TAB.name(), UMengDataDistribution.ES_MODULE_DGSX_RZ_TAB.value());

    }

    /**
     * v1 is shown and the other two are removed from layout with GONE.
     */
    public void showBttomLime(View v1, View v2, View v3) {
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.GONE);
        v3.setVisibility(View.GONE);
    }

    /**
     * v1 is drawn green and the other two grey.
     */
    public void showBttomRadio(RadioButton v1, RadioButton v2, RadioButton v3) {
        v1.setTextColor(getResources().getColor(R.color.student_style_green));
        v2.setTextColor(getResources().getColor(R.color.text_color_gray));
        v3.setTextColor(getResources().getColor(R.color.text_color_gray));

    }


    /**
     * Carries the page arguments so that a page request can be handed to RESTUtil's executeTask.
     * The network call inside then runs through Retrofit's enqueue.
     */
    private class DgLogListRunnable implements Runnable {
        private int pageIndex;
        private int pageSize;

        private DgLogListRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqDgLogList(pageIndex, pageSize);
        }
    }
}
