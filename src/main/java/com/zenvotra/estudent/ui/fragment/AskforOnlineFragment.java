/*
 * Lists the signed-in student's leave requests one page at a time, filtered by the query type
 * taken from the fragment arguments. When the base list asks for a page, loadDataAsync either
 * marks the list complete from the stored total or posts an AskForRecordsRunnable to RESTUtil's
 * executor. That runnable calls reqAskForRecords, which sends a Retrofit call with the cached
 * access token. Every response, error or failure reaches fillDataToAdapter, which filters the rows
 * through permission data read in initParams and then sends a LIST_DATA_CHANGED broadcast. The
 * fragment registers with EventBus in initParams and unregisters in onDestroyView, and a
 * DataChanged event reporting a successful task reloads the list.
 */
package com.zenvotra.estudent.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseXListViewFragment;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.AskForLeaveType;
import com.velvatra.common.enums.AskForResultType;
import com.velvatra.common.enums.QueryType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.askfor.StudentMineAskForInfo;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.StringUtil;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.askfor.AskForDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class AskforOnlineFragment extends BaseXListViewFragment<StudentMineAskForInfo> {

    /**
     * Read from KEY_QUERY_TYPE in the arguments, defaulting to the WAIT value, and stays null when
     * there are no arguments. The same value is sent to the server, passed to the detail screen
     * and used to pick the permission branch.
     */
    private String mQueryType;
    /**
     * Total record count from the most recent parsed response. It starts at 0, which loadDataAsync
     * ignores for page 1.
     */
    private int mTotal;
    private List<FunctionResourcesEntity> functionResources;
    /**
     * Maps each permission name to its function mark. fillDataToAdapter searches only the values.
     */
    private Map<String, String> itemMap = new HashMap<>();
    /**
     * While this is false, both list types are shown without consulting itemMap.
     */
    private boolean permissionsFlag = false;
    @Override
    protected void showNoData(String emptyMsg) {
        // The emptyMsg argument is ignored and the same fixed message and image are always shown.
        showCustomNoData("还没有申请内容哦～～", 2, R.drawable.ic_nodata_img);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_askfor_online_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, final StudentMineAskForInfo item, boolean isScrolling) {
        mHolder.setText(R.id.mytask_askfor_type, StringUtil.getFirstChinese(item.getType().parse()))
                .setText(R.id.mytask_askfor_duration, item.getDuration())
                .setText(R.id.mytask_askfor_start, String.format("%s%s", "开始时间：", item.getStartLeave()))
                .setText(R.id.mytask_askfor_end, String.format("%s%s", "结束时间：", item.getEndLeave()));
        final AskForResultType mAskForResultType = item.getFinalResult();
        // The status label is made visible first because the final else branch hides it, and a
        // reused row could otherwise stay hidden.
        mHolder.setVisible(R.id.ask_for_leave_reason, true);
        /**
         * 用于选择请假类型的颜色
         */
        if (AskForLeaveType.ABSENCE_LEAVE == item.getType()) {
            mHolder.setBackgroundRes(R.id.mytask_askfor_type, R.drawable.shape_circle_askfor_anasence_type);
        }
        if (AskForLeaveType.SICK_LEAVE == item.getType()) {
            mHolder.setBackgroundRes(R.id.mytask_askfor_type, R.drawable.shape_circle_askfor_sick_type);
        }
        /**
         * 用于选择请假状态颜色的改变
         */
        if (mAskForResultType == AskForResultType.TIMEOUT) {
            mHolder.setText(R.id.ask_for_leave_reason, getResources().getString(R.string.task_timeout));
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.text_color_03));
        } else if (mAskForResultType == AskForResultType.REVOKE) {
            mHolder.setText(R.id.ask_for_leave_reason, getResources().getString(R.string.task_revoke));
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.text_color_03));
        } else if (mAskForResultType == AskForResultType.COMPLETED) {
            mHolder.setText(R.id.ask_for_leave_reason, getResources().getString(R.string.task_complate));
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.color_agree));
        } else if (mAskForResultType == AskForResultType.GO_OUT) {
            mHolder.setText(R.id.ask_for_leave_reason, getResources().getString(R.string.task_go_out));
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.color_agree));
        } else if (mAskForResultType == AskForResultType.NO_GO_OUT) {
            mHolder.setText(R.id.ask_for_leave_reason, getResources().getString(R.string.task_no_go_out));
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.color_agree));
        } else if (mAskForResultType == AskForResultType.COME_BACK) {
            mHolder.setText(R.id.ask_for_leave_reason, getResources().getString(R.string.task_come_back));
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.color_agree));
        } else if (mAskForResultType == AskForResultType.REFUSE) {
            mHolder.setText(R.id.ask_for_leave_reason, getResources().getString(R.string.task_refuse));
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.color_back));
        } else if (mAskForResultType == AskForResultType.NO_BACK) {
            mHolder.setText(R.id.ask_for_leave_reason, getResources().getString(R.string.task_noback));
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.color_back));
        } else if (mAskForResultType == AskForResultType.LATE_C0ME) {
            mHolder.setText(R.id.ask_for_leave_reason, getResources().getString(R.string.task_come_back));
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.color_back));
        } else if (mAskForResultType == AskForResultType.BACK_DORM) {
            mHolder.setText(R.id.ask_for_leave_reason, "已归寝");
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.color_back));
        } else if (mAskForResultType == AskForResultType.BACK_DORM_TIMEOUT) {
            mHolder.setText(R.id.ask_for_leave_reason, "已归寝");
            mHolder.setTextColor(R.id.ask_for_leave_reason, getResources().getColor(R.color.color_back));
        } else {
            mHolder.setVisible(R.id.ask_for_leave_reason, false);
        }
    }

    @Override
    public void onItemClick(StudentMineAskForInfo item) {
        // Opens the detail screen, passing the leave id and the current query type as string
        // extras under these two keys.
        skipToActivity(AskForDetailActivity.class, new String[]{
                        "KEY_LEAVE_ID", "KEY_QUERY_TYPE"},
                new String[]{
                        item.getLeaveId(), mQueryType});
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 always triggers a request. For later pages, with pageSize 10 and mTotal 20,
        // asking for page 3 checks 20 <= 20, so the list is marked complete and fillDataToAdapter
        // receives null without any network call.
        if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
            setLoadAllData(true);
            fillDataToAdapter(null);
        } else {
            RESTUtil.getRest().executeTask(new AskForRecordsRunnable(nextPage, pageSize));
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
    public void onClick(View v) {

    }

    @Override
    protected void initParams() {
        super.initParams();

        Bundle mBundle = getArguments();
        // Separates the rows with a transparent color drawable and an 18-pixel gap.
        getListView().setDivider(new ColorDrawable(0));
        getListView().setDividerHeight(18);
        if (mBundle != null) {
            mQueryType = mBundle.getString("KEY_QUERY_TYPE", QueryType.WAIT.value());
        }
        // Must stay paired with the unregister in onDestroyView, or events would keep arriving
        // after the view is gone.
        EventBus.getDefault().register(this);

        // Both the permission list and the switch are read under the same key. If the list is
        // null, itemMap stays empty.
        functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(getActivity() , "我的请假9");
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(getActivity() , "我的请假9");
        if(null != functionResources) {
            LogUtils.i("权限数据：" + functionResources.toString());
            // If two entries share a name, the later one overwrites the earlier one in itemMap.
            for (int i = 0; i < functionResources.size(); i++) {
                itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
            }
        }

        // An analytics event is recorded only for the WAIT and COMPLETED query types.
        switch (QueryType.parse(mQueryType)){
            case WAIT:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_QJWAIT.name(), UMengDataDistribution.ES_MAIN_QJWAIT.value());
                break;
            case COMPLETED:
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_QJOVER.name(), UMengDataDistribution.ES_MAIN_QJOVER.value());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        mBundle.getString("KEY_QUERY_TYPE", "");
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", false);
        if (result) {
            loadData();
        }
    }

    private void reqAskForRecords(final int pageIndex, int pageSize) {
        // If no login response is cached, the method returns without calling fillDataToAdapter, so
        // the list receives nothing for this page.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getAskForService("leave");
        Call<ListResp<StudentMineAskForInfo>> mCall = mRestService.getStudentAskForList(mQueryType,
                pageIndex, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ListResp<StudentMineAskForInfo>>() {
            @Override
            public void onResponse(Response<ListResp<StudentMineAskForInfo>> response, Retrofit retrofitInstance) {
                List<StudentMineAskForInfo> mAskForRecordInfos = null;
                if (response.isSuccess()) {
                    ListResp<StudentMineAskForInfo> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // This check uses getPageSize() rather than the pageSize argument. With a
                        // total of 25, page 3 and a page size of 10, 25 <= 30 holds, so later
                        // pages are not requested.
                        if (mTotal <= pageIndex * getPageSize()) {
                            setLoadAllData(true);
                        }
                        mAskForRecordInfos = mListResp.getRows();
                    }
                } else {
                    // On an HTTP error the error body is parsed for a message, and
                    // fillDataToAdapter still runs with null rows.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                fillDataToAdapter(mAskForRecordInfos);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure takes the same path as a response with no rows.
                fillDataToAdapter(null);
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    private void fillDataToAdapter(List<StudentMineAskForInfo> mAskForRecordInfos){
        // With permissionsFlag set, WAIT rows are added only if some itemMap value equals
        // leave_wait_list, and COMPLETED rows only if some value equals leave_completed_list.
        // Otherwise a no-permission message is shown. Any other query type adds nothing.
        switch (QueryType.parse(mQueryType)){
            case WAIT:
                if(permissionsFlag) {
                    if (itemMap.containsValue("leave_wait_list")) {
                        addDataToAdapter(mAskForRecordInfos);
                    } else {
                        showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                        hideWaiting();
                    }
                }else {
                    addDataToAdapter(mAskForRecordInfos);
                }
                break;
            case COMPLETED:
                if(permissionsFlag) {
                    if (itemMap.containsValue("leave_completed_list")) {
                        addDataToAdapter(mAskForRecordInfos);

                    } else {
                        showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                        hideWaiting();
                    }
                }else {
                    addDataToAdapter(mAskForRecordInfos);
                }
                break;
            default:
                break;
        }
        // The broadcast goes out after every call, including denials and null data. It is skipped
        // only when the fragment has no context.
        Intent  intent = new Intent("LIST_DATA_CHANGED");
        Context context = getContext();
        if (context != null) {
            context.sendBroadcast(intent);
        }

    }
    /**
     * Carries the page arguments so the request can run on RESTUtil's executor.
     */
    private class AskForRecordsRunnable implements Runnable {
        private int pageIndex;
        private int pageSize;

        private AskForRecordsRunnable(int pageIndex, int pageSize) {
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqAskForRecords(pageIndex, pageSize);
        }
    }
}
