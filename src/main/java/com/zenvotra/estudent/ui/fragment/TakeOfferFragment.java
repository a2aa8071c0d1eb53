/*
 * Shows a paged, pull-to-refresh list of job postings for one query type taken from the fragment
 * arguments, and opens a detail screen when a row is tapped. initParams reads the type and fills
 * itemMap from the cached permission data. loadDataAsync either marks the list complete or runs
 * TakeOffersRunnable on the REST executor, which calls reqTakeOffers. The response sets mTotal,
 * which later loadDataAsync calls use to stop paging. Its rows pass through fillDataToAdapter,
 * where the list permission mark for the current type decides whether they are added, and
 * fillAdapterData binds each row and rebuilds its tag chips.
 */
package com.zenvotra.estudent.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseXListViewFragment;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.TakeOfferType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.JobsResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.home.RecruitmentActivity;
import com.zenvotra.estudent.ui.home.UseRecruitmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TakeOfferFragment extends BaseXListViewFragment<JobsResp> {
    /**
     * Query type from the arguments; the switches in this class act only on 1, 2 and 3, and it
     * stays 0 when the fragment has no arguments.
     */
    private int mQueryType;
    /**
     * Total row count reported by the last successful response; it starts at 0 and is only
     * compared for pages after the first.
     */
    private int mTotal;
    /**
     * Word inserted into every empty-list message, taken from the KEY_LEAVE_TYPE argument.
     */
    private String mNoData;
    private List<FunctionResourcesEntity> functionResources;
    /**
     * Permission name mapped to its function mark; the checks below only look at the values
     * (marks), so two names sharing a mark count once.
     */
    private Map<String, String> itemMap = new HashMap<>();

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_take_offer_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, JobsResp item, boolean isScrolling) {
        mHolder.setText(R.id.take_offer_name, item.getTitle())
                .setText(R.id.take_offer_addr, item.getCounty())
                .setText(R.id.take_offer_company, item.getCompanyName())
                .setText(R.id.take_offer_pay, item.getSalary());

        final FlowLayout flow_Lin = (FlowLayout) mHolder.getView(R.id.flow_Lin);
        // A row with no tag list hides the chip area.
        if (item.getTags() != null) {
            flow_Lin.setVisibility(View.VISIBLE);
            // Rows are recycled, so the previous row's chips are removed first or they would pile
            // up with this row's tags.
            flow_Lin.removeAllViews();
            int ranHeight = DensityUtil.dip2px(getContext(),24);
            for (int i = 0; i < item.getTags().size(); i++) {
                // Each chip is 24dp tall with a 5dp top margin, a 10dp right margin and 15dp
                // horizontal padding, so the flow layout wraps them into lines.
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ranHeight);
                lp.setMargins(0, DensityUtil.dip2px(getContext(),5), DensityUtil.dip2px(getContext(),10),0);
                TextView tv = new TextView(getContext());
                tv.setPadding(DensityUtil.dip2px(getContext(),15),0,DensityUtil.dip2px(getContext(),15),0);
                tv.setTextColor(Color.parseColor("#333333"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setText(item.getTags().get(i));
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setLines(1);
                tv.setBackgroundResource(R.drawable.common_item_corners_bg_gray_selector);
                flow_Lin.addView(tv, lp);
            }
        } else {
            // The views are also cleared in the hidden branch, so a recycled row never keeps old
            // chips.
            flow_Lin.setVisibility(View.GONE);
            flow_Lin.removeAllViews();
        }
    }

    @Override
    public void onItemClick(JobsResp item) {
        // With the permission switch on, the detail mark for the current type is required; a type
        // outside 1 to 3 matches no case and the tap does nothing.
        if(AppUtil.getKey_PermissionsSwitch(getActivity(), "招聘实习6")){
            switch (mQueryType) {
                case 1: // 兼职
                    disposePermissionsShow(item, "part_time_job_detail");
                    break;
                case 2: // 实习
                    disposePermissionsShow(item, "practice_job_detail");
                    break;
                case 3: // 校招
                    disposePermissionsShow(item, "get_job_detail");
                    break;
            }
        }else {
            // With the switch off, the tap opens the other recruitment screen without checking any
            // mark, passing the id and the type as strings.
            skipToActivity(UseRecruitmentActivity.class, new String[]{"KEY_ID",
                            "KEY_QUERY_TYPE"},
                    new String[]{item.getId(), mQueryType + ""});
        }
    }

    /**
     * 处理权限展示
     *
     * @param item
     */
    private void disposePermissionsShow(JobsResp item, String keyPartTimeJobDetail) {
        // keyPartTimeJobDetail holds whichever detail mark the caller passes for the current type,
        // not only the part-time one.
        if (itemMap.containsValue(keyPartTimeJobDetail)) {
            skipToActivity(RecruitmentActivity.class, new String[]{"KEY_ID",
                            "KEY_QUERY_TYPE"},
                    new String[]{item.getId(), mQueryType + ""});
        } else {
            ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
        }
    }

    @Override
    public void onClick(View v) {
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
    protected void initParams() {
        super.initParams();
        // Rows are separated by a 5dp transparent gap instead of a drawn line.
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight(DensityUtil.dip2px(getContext(),5));
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // If the argument is absent, the part-time offer type is used.
            mQueryType = mBundle.getInt("KEY_QUERY_TYPE", TakeOfferType.PART_TIME_OFFER.value());
            mNoData = mBundle.getString("KEY_LEAVE_TYPE");
        }
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_ZPSX_CLICK_TAB.name(),
                UMengDataDistribution.ES_MODULE_ZPSX_CLICK_TAB.value());
        // itemMap is only filled while the switch is on, matching the checks in onItemClick and
        // fillDataToAdapter, which also run only in that state.
        if(AppUtil.getKey_PermissionsSwitch(getActivity(), "招聘实习6")){
            functionResources = (List<FunctionResourcesEntity>) AppUtil.
                    getKey_PermissionsData(getActivity(), "招聘实习6");
            if(functionResources != null){
                LogUtils.i("权限数据："+functionResources.toString());
                for(int i = 0;i<functionResources.size();i++){
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Example: nextPage 3, pageSize 10, mTotal 20 gives 20 <= 20, so no request is made and
        // the list is marked complete; page 1 always requests so that a refresh works.
        if (nextPage != 1 && mTotal <= ((nextPage - 1) * pageSize)) {
            setLoadAllData(true);
        } else
            RESTUtil.getRest().executeTask(new TakeOffersRunnable(nextPage, pageSize));
    }

    private void reqTakeOffers(int pageIndex, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login no request is sent and no callback runs.
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("jobs");

        Call<ListResp<JobsResp>> mCall = mRestService.jobsList(mQueryType, pageIndex, pageSize,
                mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<JobsResp>>() {
            @Override
            public void onResponse(Response<ListResp<JobsResp>> response, Retrofit retrofit) {
                // A null context means the fragment is no longer attached, so the result is
                // dropped before touching any view.
                if (getContext() == null) return;
                if (response.isSuccess()) {
                    ListResp<JobsResp> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();

                        //是否已经加载完全部
                        if (mTotal <= (pageIndex * getPageSize())) {
                            setLoadAllData(true);
                        }
                        List<JobsResp> mJobs = mListResp.getRows();
                        // An empty page shows the no-data message built from mNoData instead of
                        // adding rows.
                        if (mJobs.isEmpty()) {
                            showCustomNoData("还木有" + mNoData + "信息哦" + "\n" + "晚点再来吧~~~", 2,
                                    R.drawable.ic_nodata_img);
                        } else {
                            fillDataToAdapter(mJobs);
                        }
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    showCustomNoData("还木有" + mNoData + "信息哦" + "\n" + "晚点再来吧~~~", 2,
                            R.drawable.ic_nodata_img);
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                showCustomNoData("还木有" + mNoData + "信息哦" + "\n" + "晚点再来吧~~~", 2, R.drawable.ic_nodata_img);
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                hideWaiting();
            }
        });

    }

    /**
     * 获取数据填入适配器
     * @param mJobs
     */
    private void fillDataToAdapter(List<JobsResp> mJobs) {
        // A LIST_DATA_CHANGED broadcast is sent before each non-empty page, whether or not the
        // rows are then allowed in.
        Intent intent = new Intent("LIST_DATA_CHANGED");
        getContext().sendBroadcast(intent);
        // The list marks mirror the detail marks used in onItemClick; without the mark for the
        // type, the page is replaced by the no-permission message.
        if(AppUtil.getKey_PermissionsSwitch(getActivity(), "招聘实习6")){
            switch (mQueryType) {
                case 1: // 兼职
                    if(itemMap.containsValue("part_time_job_list")){
                        addDataToAdapter(mJobs);
                    }else {
                        showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                        hideWaiting();
                    }
                    break;
                case 2: // 实习
                    if(itemMap.containsValue("practice_job_list")){
                        addDataToAdapter(mJobs);
                    }else {
                        showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                        hideWaiting();
                    }
                    break;
                case 3: // 校招
                    if(itemMap.containsValue("get_job_list")){
                        addDataToAdapter(mJobs);
                    }else {
                        showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                        hideWaiting();
                    }
                    break;
            }
        }else {
            addDataToAdapter(mJobs);
        }
    }

    /**
     * Carries the page arguments so the request can be run as a task on the REST executor.
     */
    private class TakeOffersRunnable implements Runnable {
        private int pageIndex;
        private int pageSize;

        private TakeOffersRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqTakeOffers(pageIndex, pageSize);
        }
    }
}
