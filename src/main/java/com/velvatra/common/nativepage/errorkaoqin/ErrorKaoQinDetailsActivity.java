/*
 * Shows one attendance-exception appeal, opened from either an attendance record or an appeal list
 * item passed in the intent. initParams fills the header from that extra, stores its id in flowId
 * and a source tag in FlagData, shows the loading dialog and hands mAskForDetailRunnable to the
 * REST executor. reqAskForDetail picks an endpoint by FlagData, and refreshUI fills the time and
 * reason fields. reqAskForDetail_Flow then loads the approval steps, which refreshHandleStateInfo
 * turns into one row view each. The loading dialog stays up across both requests and is dismissed
 * by whichever step ends the chain.
 */
package com.velvatra.common.nativepage.errorkaoqin;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.ErrorKaoQinFlowEntity;
import com.velvatra.common.bean.ErrorKaoQingEntity;
import com.velvatra.common.bean.KaoQinTongJIListDetailsEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.widget.ErrorKaoApproveStateView;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ErrorKaoQinDetailsActivity extends BaseTitleActivity {

    /**
     * Holds one ErrorKaoApproveStateView per approval step; it is emptied when the view is built,
     * so its rows come from refreshHandleStateInfo.
     */
    private LinearLayout mAskForHandleContainer;
    private EditText ed_arkq_ssly;
    /**
     * Id sent with both requests: first taken from the intent entity, then replaced in refreshUI
     * by the id in the detail response before the flow request reads it.
     */
    private String flowId;
    /**
     * Source tag, either "考勤详情" (attendance details) or "申诉记录" (appeal record); reqAskForDetail
     * calls the _kqjl detail endpoint only for the first and the other endpoint for any other
     * value.
     */
    private String FlagData;
    private KaoQinTongJIListDetailsEntity itemEntity;
    private ErrorKaoQingEntity listItemEntity;
    private TextView tv_aekq_bc, tv_aekq_timename, tv_aekq_time;
    /**
     * Shared by both requests: shown in initParams and dismissed when the request chain ends,
     * whether by an early return, an error or the arrival of the flow list.
     */
    private Dialog loadingDlg;

    /**
     * Wraps the first request so initParams can hand it to RESTUtil's task executor instead of
     * calling it directly.
     */
    Runnable mAskForDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqAskForDetail();
        }
    };

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_errorkaoqin_details_layout_layout;
    }

    @Override
    public void onCenterViewCreated(View view) {
        hideRight();
        tv_aekq_bc = (TextView) view.findViewById(R.id.tv_aekq_bc);
        tv_aekq_timename = (TextView) view.findViewById(R.id.tv_aekq_timename);
        tv_aekq_time = (TextView) view.findViewById(R.id.tv_aekq_time);
        ed_arkq_ssly = (EditText) view.findViewById(R.id.ed_arkq_ssly);
        mAskForHandleContainer = (LinearLayout) view.findViewById(R.id.askfor_handle_state_container);
        // Clears the layout's own children so the container holds only the approval rows added
        // later.
        mAskForHandleContainer.removeAllViews();
        loadingDlg = LoadingDialogUtils.createLoadingDialog(getContext(), "请稍等...", false);

        EventUtil.setMobclickAgentEvent(ErrorKaoQinDetailsActivity.this,
                UMengDataDistribution.ES_MAIN_KQTJ_YCKQ_DETAILS.name(),
                UMengDataDistribution.ES_MAIN_KQTJ_YCKQ_DETAILS.value());
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        // The title reads "appeal details".
        setMiddleTxt("申诉详情");

        // The two extras are checked independently. A record under "KSY_DATA" sets the header and
        // queues a request with FlagData "考勤详情", and one under "KEY_CLICK_ITEM" does the same with
        // "申诉记录". If both are present, the second block overwrites flowId and FlagData and queues
        // a second run.
        if (getIntent().getSerializableExtra("KSY_DATA") != null) {
            itemEntity = (KaoQinTongJIListDetailsEntity) getIntent().getSerializableExtra("KSY_DATA");

            if (itemEntity != null) {
                // The header is the class name followed by start and end time in full-width
                // parentheses, each passed through StringIsNullConvert with "--" as the fallback,
                // e.g. "Math（08:00-08:45）".
                tv_aekq_bc.setText(DataConvertUtils.StringIsNullConvert(itemEntity.getClassName(), "--")
                        + "（" + DataConvertUtils.StringIsNullConvert(itemEntity.getClassStartTime(), "--") + "-"
                        + DataConvertUtils.StringIsNullConvert(itemEntity.getClassEndTime(), "--") + "）");

                flowId = itemEntity.getId();
                FlagData = "考勤详情";
                // The isShowing check avoids a second show call when both extras are present.
                if (null != loadingDlg && !loadingDlg.isShowing()) {
                    loadingDlg.show();
                }
                //请求网络
                RESTUtil.getRest().executeTask(mAskForDetailRunnable);
            }
        }

        if (getIntent().getSerializableExtra("KEY_CLICK_ITEM") != null) {
            listItemEntity = (ErrorKaoQingEntity) getIntent().getSerializableExtra("KEY_CLICK_ITEM");

            if (listItemEntity != null) {
                tv_aekq_bc.setText(DataConvertUtils.StringIsNullConvert(listItemEntity.getClassName(), "--")
                        + "（" + DataConvertUtils.StringIsNullConvert(listItemEntity.getClassStartTime(), "--") + "-"
                        + DataConvertUtils.StringIsNullConvert(listItemEntity.getClassEndTime(), "--") + "）");

                // Action type "1" labels the time as late arrival, "2" as early leave and "3" as
                // absence. For any other value the label and time stay untouched until refreshUI
                // runs. For "3" the label says class absence on a student client and work absence
                // otherwise.
                if (DataConvertUtils.StringIsNullConvert(listItemEntity.getActionType(), "").equals("1")) {
                    tv_aekq_timename.setText("迟到时间：");
                    tv_aekq_time.setText(DataConvertUtils.StringIsNullConvert(listItemEntity.getActionTime(), "--"));
                } else if (DataConvertUtils.StringIsNullConvert(listItemEntity.getActionType(), "").equals("2")) {
                    tv_aekq_timename.setText("早退时间：");
                    tv_aekq_time.setText(DataConvertUtils.StringIsNullConvert(listItemEntity.getActionTime(), "--"));
                } else if (DataConvertUtils.StringIsNullConvert(listItemEntity.getActionType(), "").equals("3")) {

                    if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
                        tv_aekq_timename.setText("旷课时间：");
                    } else {
                        tv_aekq_timename.setText("旷工时间：");
                    }

                    tv_aekq_time.setText(DataConvertUtils.StringIsNullConvert(listItemEntity.getActionTime(), "--"));
                }

                FlagData = "申诉记录";
                flowId = listItemEntity.getId();
                if (null != loadingDlg && !loadingDlg.isShowing()) {
                    loadingDlg.show();
                }
                //请求网络
                RESTUtil.getRest().executeTask(mAskForDetailRunnable);
            }
        }
    }

    @Override
    public void setData() {

    }

    /**
     * 请求网络数据
     */
    private void reqAskForDetail() {
        // Without a cached login there is no access token, so the request is skipped and both
        // waiting indicators are cleared so the screen is not left blocked.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null == mLoginResp) {
            hideWaiting();
            if (null != loadingDlg && loadingDlg.isShowing()) {
                loadingDlg.dismiss();
            }
            return;
        }

        // When showNetError returns true the request ends here, with the same cleanup as a missing
        // login.
        if (showNetError()) {
            hideWaiting();
            if (null != loadingDlg && loadingDlg.isShowing()) {
                loadingDlg.dismiss();
            }
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getKaoQingService();

        Call<ErrorKaoQingEntity> mCall;
        // FlagData is compared with the literal when the runnable runs, so it must already be set.
        // Both branches send flowId and the cached access token.
        if (FlagData.equals("考勤详情")) {
            mCall = mRestService.getErrorKaoQinDetail_kqjl(flowId, mLoginResp.getAccessToken());
        } else {
            mCall = mRestService.getErrorKaoQinDetail(flowId, mLoginResp.getAccessToken());
        }

        mCall.enqueue(new retrofit.Callback<ErrorKaoQingEntity>() {
            @Override
            public void onResponse(Response<ErrorKaoQingEntity> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ErrorKaoQingEntity mAskForDetail = response.body();

                    // A successful response with a body goes to refreshUI, which starts the flow
                    // request, so the dialog is left showing for that second call.
                    if (null != mAskForDetail) {
                        //刷新UI
                        refreshUI(mAskForDetail);
                        hideNoData();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
                // Dismisses only when the chain stops here, e.g. an error status or a success with
                // a null body. A success with a body skips this because reqAskForDetail_Flow
                // dismisses the dialog later.
                if ((!response.isSuccess() || null == response.body()) && null != loadingDlg && loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On a transport failure only the log line is written, and the dialog and waiting
                // view are cleared.
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
                if (null != loadingDlg && loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }
            }
        });
    }

    /**
     * 刷新UI
     */
    private void refreshUI(ErrorKaoQingEntity mAskForDetail) {

        // Repeats the labelling from initParams using the server's action type, so the time row is
        // filled even when the screen came from "KSY_DATA", whose block does not set it.
        if (DataConvertUtils.StringIsNullConvert(mAskForDetail.getActionType(), "").equals("1")) {
            tv_aekq_timename.setText("迟到时间：");
            tv_aekq_time.setText(DataConvertUtils.StringIsNullConvert(mAskForDetail.getActionTime(), "--"));
        } else if (DataConvertUtils.StringIsNullConvert(mAskForDetail.getActionType(), "").equals("2")) {
            tv_aekq_timename.setText("早退时间：");
            tv_aekq_time.setText(DataConvertUtils.StringIsNullConvert(mAskForDetail.getActionTime(), "--"));
        } else if (DataConvertUtils.StringIsNullConvert(mAskForDetail.getActionType(), "").equals("3")) {

            if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
                tv_aekq_timename.setText("旷课时间：");
            } else {
                tv_aekq_timename.setText("旷工时间：");
            }

            tv_aekq_time.setText(DataConvertUtils.StringIsNullConvert(mAskForDetail.getActionTime(), "--"));
        }

        // The appeal reason is shown read-only, with "无" (none) as the fallback for a missing
        // comment.
        ed_arkq_ssly.setText(DataConvertUtils.StringIsNullConvert(mAskForDetail.getComments(), "无"));
        ed_arkq_ssly.setEnabled(false);
        // Must run before reqAskForDetail_Flow, which reads flowId to fetch this appeal's approval
        // steps.
        flowId = mAskForDetail.getId();
        reqAskForDetail_Flow();
    }

    /**
     * 请求网络数据
     */
    private void reqAskForDetail_Flow() {
        // Same login and network guards as reqAskForDetail, since this call also ends the loading
        // chain.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null == mLoginResp) {
            hideWaiting();
            if (null != loadingDlg && loadingDlg.isShowing()) {
                loadingDlg.dismiss();
            }
            return;
        }

        if (showNetError()) {
            hideWaiting();
            if (null != loadingDlg && loadingDlg.isShowing()) {
                loadingDlg.dismiss();
            }
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getKaoQingService();
        Call<List<ErrorKaoQinFlowEntity>> mCall = mRestService.getErrorKaoQinDetail_Flow(flowId, mLoginResp.getAccessToken());

        mCall.enqueue(new retrofit.Callback<List<ErrorKaoQinFlowEntity>>() {
            @Override
            public void onResponse(Response<List<ErrorKaoQinFlowEntity>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    List<ErrorKaoQinFlowEntity> mAskForDetail = response.body();

                    // A null body adds no rows, and either way the dialog is dismissed below,
                    // which ends the chain.
                    if (null != mAskForDetail) {
                        //刷新UI
                        refreshHandleStateInfo(mAskForDetail);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
                if (null != loadingDlg && loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
                if (null != loadingDlg && loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }
            }
        });
    }

    /**
     * 刷新流程UI
     */
    private void refreshHandleStateInfo(List<ErrorKaoQinFlowEntity> mApprovalNodes) {
        // Each loop pass assigns a new instance here and appends it to the container, one row per
        // step in list order.
        ErrorKaoApproveStateView mHanleStateView;

        // An empty list adds no rows, but the container is still made visible after the loop.
        for (ErrorKaoQinFlowEntity approvalNode : mApprovalNodes) {
            mHanleStateView = new ErrorKaoApproveStateView(getContext());
            mHanleStateView.setAskForStateType(DataConvertUtils.StringIsNullConvert(approvalNode.getCurApproverName(), ""));
            mHanleStateView.setAskForStateTypeName("(" + DataConvertUtils.StringIsNullConvert(approvalNode.getGroupName(), "") + ")");
            // Status "1" to "4" maps to pending, approved, rejected and submitted, and any other
            // value leaves the result text unset.
            String status = DataConvertUtils.StringIsNullConvert(approvalNode.getStatus(), "");

            if (status.equals("1")) {
                mHanleStateView.setAskForStateResult("待审核");
            } else if (status.equals("2")) {
                mHanleStateView.setAskForStateResult("审核通过");
            } else if (status.equals("3")) {
                mHanleStateView.setAskForStateResult("审核驳回");
            } else if (status.equals("4")) {
                mHanleStateView.setAskForStateResult("已提交");
            }

            mHanleStateView.setAskForHandleReason(DataConvertUtils.StringIsNullConvert(approvalNode.getAdvise(), "- -"));
            mHanleStateView.setAskForHandleDate(DataConvertUtils.StringIsNullConvert(approvalNode.getApproveTime(), "--"));

            // The handling block is hidden only when advice and approval time both convert to an
            // empty string, e.g. a pending step with neither filled. If either is present, both
            // lines show, with the missing one as "- -" or "--".
            if (DataConvertUtils.StringIsNullConvert(approvalNode.getAdvise(), "").equals("")
                    && DataConvertUtils.StringIsNullConvert(approvalNode.getApproveTime(), "").equals("")) {
                mHanleStateView.setAskForHandleVisible(false);
            } else {
                mHanleStateView.setAskForHandleVisible(true);
            }

            // The divider is turned off on every row, including the last.
            mHanleStateView.setState_divider(false);
            mAskForHandleContainer.addView(mHanleStateView);
        }
        mAskForHandleContainer.setVisibility(View.VISIBLE);

    }
}
