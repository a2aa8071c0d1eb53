/*
 * Shows one student leave request and lets the student revoke or reapply, scan a QR code to record
 * leaving or returning, and attach a photo. initParams reads the leave ID and query type from the
 * Intent, registers on EventBus and applies permission-based visibility; setData then runs
 * mAskForDetailRunnable, whose callback hands the detail to refreshUI to fill the card, action
 * button, status badge, attachment and approval nodes. Scanned text and picked picture paths both
 * arrive as EventBus events and start background requests, and each successful scan or photo
 * submit reloads the detail. A successful revoke is remembered and posted back as a
 * DataChanged<Bundle> when the screen is left.
 */
package com.zenvotra.estudent.ui.askfor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.AskForHandleType;
import com.velvatra.common.enums.AskForResultType;
import com.velvatra.common.enums.OutSideType;
import com.velvatra.common.enums.QueryType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.askfor.AskForDetail;
import com.velvatra.common.http.model.AskforAwayResp;
import com.velvatra.common.http.model.DormTeacherQRResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.DialogUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.FunctionShowPopupWindow;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.velvatra.commonlib.applib.xutils.HttpSyncListener;
import com.velvatra.commonlib.applib.xutils.bussiness.upload.UploadManager;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseStream;
import com.velvatra.commonlib.applib.zxing.activity.NewCaptureActivity;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.view.AskForDetailView;
import com.velvatra.common.widget.AskForHandleStateView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 我的请假 - 请假详情
 */
public class AskForDetailActivity extends BaseTitleActivity {

    /**
     * Detail card filled in a chained builder style by refreshAskForInfo on every detail reload.
     */
    private AskForDetailView mAskForLeaveDetail;                //请假详情

    /**
     * Receives one AskForHandleStateView per approval node from refreshHandleStateInfo; the head
     * below is hidden when the detail has no nodes.
     */
    private LinearLayout mAskForHandleContainer;        //处理进度
    private LinearLayout mAskForHandleContainerHead;        //处理进度

    /**
     * Read from the KEY_LEAVE_ID extra and sent with every request; reqPostImg parses it with
     * Long.parseLong, so it must be a decimal number by the time a photo is submitted.
     */
    private String mLeaveId;                                    //请假ID

    /**
     * Its current text doubles as its mode: onOtherClick compares the text against ASKFOR_ACTION
     * to decide between revoking and reapplying.
     */
    private Button mAskForAction;      //请假操作

    /**
     * Final result of the leave from the latest detail response; both refreshActionInfo and the
     * status switch in refreshAskForInfo read it.
     */
    private AskForResultType mCurrAskForResultType;             //最终结果状态
    /**
     * Replaced in initParams by the KEY_QUERY_TYPE extra; its value() selects the permission
     * branch and is echoed back in initEventData.
     */
    private QueryType mQueryType = QueryType.WAIT;              //查询类型：默认展示待处理的
    /**
     * Set by refreshAskForInfo only for COMPLETED, BACK_DORM and BACK_DORM_TIMEOUT; other result
     * types leave the last value in place across reloads.
     */
    private boolean mIsBackDorm = false;                        //是否是返寝，如果是：扫描的二维码内容应为json
    /**
     * Cleared at the start of each reqScanQR and set once a JSON dorm-return request has been
     * sent, so the error toasts fire only for non-JSON text.
     */
    private boolean mIsJSON = false;                            //是否是json格式

    /**
     * Overwritten by each revoke response; when true, leaving the screen posts it in a
     * DataChanged<Bundle> for subscribers to react to.
     */
    private boolean mRevokeActionResult = false;

    /**
     * Index 0 is the label set for HANDLING and index 1 the label set for REFUSE; setting and
     * matching the text both read from this array.
     */
    private final static String[] ASKFOR_ACTION = {"撤销", "重新申请"};

    /**
     * Shows the server attachment or the first locally picked picture; tapping it opens
     * ImageDetailActivity.
     */
    private SimpleDraweeView addImg;//点击上传照片，拍照的图片
    private GenericDraweeHierarchy hierarchy;//显示圆角图片
    InputMethodManager manager;// 管理软键盘钩子
    private LinearLayout askfor_img_lin;//直接是图片显示布局
    private RelativeLayout askfor_img_nodata_rl;//没有图片显示布局
    private LinearLayout add_img_lin;
    private TextView addTv;
    /**
     * File objects for the current pick; emptied in selectClick and filled in the List<String>
     * subscriber before upload.
     */
    private List<File> imgFile;//加入照片的数组
    private String[] images = null;
    /**
     * Replaced by the path list posted after picking; the last entry is what a tap on the preview
     * opens.
     */
    private List<String> allSelectedPicture = new ArrayList<>();//选择后的图片路径
    /**
     * Server-side paths parsed from the upload response; reqPostImg submits only the last one.
     */
    private List<String> paths;//获取到的集合

    @Override
    public int centerLayoutId() {
        return R.layout.activity_askfor_detail_layout;
    }

    /**
     * Title-bar back button; mirrors the back-key handling in onKeyDown so both exits report a
     * successful revoke.
     */
    @Override
    public void leftClick(View v) {
        if (mRevokeActionResult)
            EventBus.getDefault().post(initEventData());
        finish();
    }

    /**
     * isFastDoubleClick debounces the scan icon so repeated taps do not open several capture
     * screens; the only handler here for scanned text is the DataChanged<String> subscriber below.
     */
    @Override
    public void rightClick(View v) {
        //扫描二维码
        if(!BtnClickUtils.isFastDoubleClick()){
            skipToActivity(NewCaptureActivity.class);
        }
    }

    /**
     * Dispatch follows the button text set by refreshActionInfo; if the text matches neither
     * label, the click does nothing.
     */
    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == mAskForAction.getId()){
            if (ASKFOR_ACTION[0].equals(mAskForAction.getText()))
                showRevokePopup();
            else if (ASKFOR_ACTION[1].equals(mAskForAction.getText()))
                skipToActivity(AskForApplyActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard from popping up when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        manager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // The scan icon is set up but hidden; disposeRightImgShow or hideRight decides whether it
        // appears once the result type is known.
        hideRight();
        setRightImgResource(R.drawable.task_result_scan);

        // A no-data state stays up until a detail response with a body calls hideNoData.
        showNoData(null);

        mAskForLeaveDetail = (AskForDetailView) findViewById(R.id.askfor_detail);
        mAskForHandleContainer = (LinearLayout) findViewById(R.id.askfor_handle_state_container);
        mAskForHandleContainerHead = (LinearLayout) findViewById(R.id.askfor_handle_state_container_head);
        addImg = (SimpleDraweeView) findViewById(R.id.iv_student_askfor_img);
        // Rounded corners of 10 dp, converted to pixels for the current density, plus a
        // placeholder image while the picture loads.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(DensityUtil.dip2px(getActivity(), 10));
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        hierarchy = builder.build();
        hierarchy.setPlaceholderImage(R.drawable.pic_moren);
        hierarchy.setRoundingParams(roundingParams);
        addImg.setHierarchy(hierarchy);
        askfor_img_lin = (LinearLayout) findViewById(R.id.askfor_img_lin);
        askfor_img_nodata_rl = (RelativeLayout) findViewById(R.id.askfor_img_nodata_rl);
        add_img_lin = (LinearLayout) findViewById(R.id.add_img_lin);
        addTv = (TextView) findViewById(R.id.tv_add_img);

        // Starts the approval list empty so only nodes from a response are shown.
        mAskForHandleContainer.removeAllViews();

        mAskForAction = (Button) findViewById(R.id.askfor_action);
        // Created here so they exist before any pick or upload event reaches this activity.
        imgFile = new ArrayList<>();
        paths = new ArrayList<>();
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_WDQJ_DETAILS.name(), UMengDataDistribution.ES_MODULE_WDQJ_DETAILS.value());
    }

    @Override
    public void setListener() {
        // Both the add-photo text and its surrounding layout open the same picture picker.
        mAskForAction.setOnClickListener(this);
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectClick();
            }
        });
        add_img_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectClick();
            }
        });
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        mLeaveId = intent.getStringExtra("KEY_LEAVE_ID");
        mQueryType = QueryType.parse(intent.getStringExtra("KEY_QUERY_TYPE"));

        // Registration is undone in onDestroy; until then this activity receives both scanned text
        // and picked picture paths.
        EventBus.getDefault().register(this);
        //权限控制
        disposePermissionsShow();
    }

    private List<FunctionResourcesEntity> functionResources;
    //定义一个HashMap接收数据
    private Map<String, String> itemMap = new HashMap<>();

    /**
     * When the module's permission switch is on, builds itemMap from name to function mark and
     * shows or hides views by query type; containsValue tests marks, not names. Example: query
     * type "wait" with marks "leave_request_del" but not "leave_request_wait_prove_add" shows the
     * revoke button and hides the no-photo area. These calls use views found in
     * onCenterViewCreated, and refreshActionInfo and refreshAskForInfo later set the same views
     * again from the detail response.
     */
    private void disposePermissionsShow() {
        if (AppUtil.getKey_PermissionsSwitch(AskForDetailActivity.this, "我的请假9")) {
            //有权限控制
            functionResources = ((List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(AskForDetailActivity.this, "我的请假9"));
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    // Entries with the same name overwrite each other, so only the last mark per
                    // name remains.
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
                //判断权限
                switch (mQueryType.value()){
                    // Pending requests: controls both the photo-upload area and the revoke button.
                    case "wait":
                        //是否有 处置假条-上传图片，的权限
                        if (itemMap.containsValue("leave_request_wait_prove_add")) {
                            askfor_img_nodata_rl.setVisibility(View.VISIBLE);
                        } else {
                            askfor_img_nodata_rl.setVisibility(View.GONE);
                        }
                        //是否有 处置假条-撤销假条，的权限
                        if (itemMap.containsValue("leave_request_del")) {
                            mAskForAction.setVisibility(View.VISIBLE);
                        } else {
                            mAskForAction.setVisibility(View.GONE);
                        }
                        break;
                    // Finished requests: only the photo-upload area is controlled; other query
                    // types change nothing.
                    case "completed":
                        //是否有 假条添加-点击图片上传 权限
                        if (itemMap.containsValue("leave_request_completed_prove_add")) {
                            askfor_img_nodata_rl.setVisibility(View.VISIBLE);
                        } else {
                            askfor_img_nodata_rl.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }


    @Override
    public void setData() {
        // The waiting indicator shown here is hidden in the request callbacks, not by the caller.
        showWaiting(null);
        RESTUtil.getRest().executeTask(mAskForDetailRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 上传照片
     */
    private void selectClick()  {
        // Drops the previous pick so imgFile holds only the batch chosen in this picker session.
        allSelectedPicture.clear();
        imgFile.clear();
        ZoneSelectPicturePopupWindow mSelectPicturePopupWindow = new ZoneSelectPicturePopupWindow(getContext());
        mSelectPicturePopupWindow.show(getWindow().getDecorView());

        mSelectPicturePopupWindow.setNum(8);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initParams so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully handled here and returns true; every other key falls through to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mRevokeActionResult)
                    EventBus.getDefault().post(initEventData());
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Packs the revoke flag and the query type value under the keys that subscribers read.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", mRevokeActionResult);
        mBundle.putString("KEY_QUERY_TYPE", mQueryType.value());
        return new DataChanged<>(mBundle);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<String> event) {
        // Type arguments are erased at runtime, so any DataChanged event, including the Bundle one
        // this activity posts from initEventData, reaches this method; the instanceof test lets
        // only String payloads through.
        if (event.getMsg() instanceof String) {
            String msg = event.getMsg();
            // Empty text or text containing a slash, such as a URL, is rejected before any request
            // is made.
            if (TextUtils.isEmpty(msg) || msg.contains("/")) {
                ToastManager.getInstance(getContext()).show("无效的二维码");
            } else {
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_WDQJ_SYS.name(), UMengDataDistribution.ES_MODULE_WDQJ_SYS.value());
                //数据上传
                RESTUtil.getRest().executeTask(new ScanQRRunnable(msg));
            }

        }
    }

    /**
     * Loading dialog for the upload and submit chain; each path in upload and reqPostImg that ends
     * the chain dismisses it.
     */
    private Dialog upDialog;

    @Subscribe
    public <T> void onEventMainThread(List<String> picturePaths) {
        if (picturePaths != null && !picturePaths.isEmpty()) {
            upDialog = LoadingDialogUtils.createLoadingDialog(this, "正在上传图片", false);
            upDialog.show();
            allSelectedPicture = picturePaths;
            addImg.setVisibility(View.VISIBLE);
            askfor_img_lin.setVisibility(View.VISIBLE);
            askfor_img_nodata_rl.setVisibility(View.GONE);
            addImg.setImageURI("file://" + allSelectedPicture.get(0));
            for (int i = 0; i < allSelectedPicture.size(); i++) {
                imgFile.add(new File(allSelectedPicture.get(i)));
            }
            if(imgFile!=null && !imgFile.isEmpty()){
                upload(imgFile);
            }
        }
    }

    /**
     * 请假详情接口请求（Runnable）
     */
    Runnable mAskForDetailRunnable = new Runnable() {
        @Override
        public void run() {
            // Shared instance reused by setData, skipToScanResult and reqPostImg to reload the
            // detail.
            reqAskForDetail();
        }
    };

    /**
     * 请假详情接口请求
     */
    private void reqAskForDetail() {
        // Without a cached login there is no access token, so the request is skipped.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;

        if (showNetError())
            return;

        // The detail request uses the "v0.2" service variant, while revoke, scan and image submit
        // use the unversioned one.
        RESTService mRestService = RESTUtil.getRest().getAskForService("leave", "v0.2");
        Call<AskForDetail> mCall = mRestService.getStudentAskForDetail(mLeaveId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<AskForDetail>() {
            @Override
            public void onResponse(Response<AskForDetail> response, Retrofit retrofit) {
                // A successful response with an empty body leaves the no-data state up; the
                // waiting indicator is hidden for both success and error responses.
                if (response.isSuccess()) {
                    AskForDetail mAskForDetail = response.body();
                    if (mAskForDetail != null) {
                        refreshUI(mAskForDetail);
                        hideNoData();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * The result type is stored before the action and info refreshes because both read it; if
     * leave info is missing, the previous values stay. With no nodes only the head is hidden, so
     * the container keeps whatever it held before.
     */
    private void refreshUI(AskForDetail mAskForDetail) {
        AskForDetail.AskForInfo mAskForInfo = mAskForDetail.getLeaveInfo();
        if (mAskForInfo != null) {
            mCurrAskForResultType = mAskForInfo.getFinalResult();
            refreshActionInfo();
            refreshAskForInfo(mAskForInfo);
        }

        List<AskForDetail.ApprovalNode> mApprovalNodes = mAskForDetail.getApprovalNodes();
        if (mApprovalNodes != null && !mApprovalNodes.isEmpty())
            refreshHandleStateInfo(mApprovalNodes);
        else
            mAskForHandleContainerHead.setVisibility(View.GONE);
    }

    /**
     * The button appears only for HANDLING or REFUSE; for any other type it is hidden and its text
     * is left unchanged.
     */
    private void refreshActionInfo() {
        mAskForAction.setVisibility(
                ((AskForResultType.HANDLING == mCurrAskForResultType) || (AskForResultType.REFUSE
                        == mCurrAskForResultType)) ? View.VISIBLE : View.GONE);

        if (AskForResultType.HANDLING == mCurrAskForResultType)
            mAskForAction.setText(ASKFOR_ACTION[0]);
        else if (AskForResultType.REFUSE == mCurrAskForResultType)
            mAskForAction.setText(ASKFOR_ACTION[1]);
    }

    private void refreshAskForInfo(final AskForDetail.AskForInfo mAskForInfo) {
        // Avatar is requested at size 56; the enum fields are turned into display text through
        // their parse methods.
        mAskForLeaveDetail.setAskForUserIcon(mAskForInfo.getAvatar(), 56)
                .setAskForUserName(mAskForInfo.getName())
                .setClassName(mAskForInfo.getClassName())
                .setSchoolNum(mAskForInfo.getNum())
                .setAskForWhy(mAskForInfo.getType().parse())
                .setAskForTps(mAskForInfo.getTpsType().parse())
                .setStartTime(mAskForInfo.getStartTime())
                .setEndTime(mAskForInfo.getEndTime())
                .setDurationTime(mAskForInfo.getDuration())
                .setAskForReason(mAskForInfo.getReason())
                .setAskForGo(mAskForInfo.isOutSchool().parse());

        // Picks the status badge. GO_OUT, NO_BACK, LATE_C0ME, COMPLETED, BACK_DORM and
        // BACK_DORM_TIMEOUT let disposeRightImgShow decide the scan icon, NO_GO_OUT hides it, and
        // the rest leave it as it was.
        switch (mCurrAskForResultType) {
            case HANDLING: //处理中
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_tasking);
                break;
            case REFUSE: //拒绝
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_reject);
                break;
            case REVOKE: //撤销
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_revoke);
                break;
            case TIMEOUT: //过期作废
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_timeout);
                break;
            case GO_OUT: //离校
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_outside);
                disposeRightImgShow();
                break;
            case COME_BACK: //返校
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_goback);
                break;
            case NO_GO_OUT: //不离校
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_finished);
                hideRight();
                break;
            case NO_BACK: //没有返校
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_no_goback);
                disposeRightImgShow();
                break;
            case LATE_C0ME: //迟到
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_late);
                disposeRightImgShow();
                break;
            case COMPLETED: //已完成
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_finished);
                disposeRightImgShow();
                // Example: a completed leave whose isOutSchool is OutSideType.NO switches scanning
                // to dorm-return mode, which expects JSON QR text.
                mIsBackDorm = mAskForInfo.isOutSchool() == OutSideType.NO;
                break;
            case BACK_DORM: //返寝
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_finished);
                disposeRightImgShow();
                mIsBackDorm = true;
                break;
            case BACK_DORM_TIMEOUT: //返寝（超出时间）
                mAskForLeaveDetail.setAskForState(R.drawable.task_result_finished);
                disposeRightImgShow();
                mIsBackDorm = true;
                break;

            default:
                mAskForLeaveDetail.setAskForStateGone();
                break;
        }
        // With no attachment the upload placeholder is shown regardless of what
        // disposePermissionsShow chose earlier.
        if (TextUtils.isEmpty(mAskForInfo.getAttachment())) {
            askfor_img_nodata_rl.setVisibility(View.VISIBLE);
            askfor_img_lin.setVisibility(View.GONE);
        } else {
            addImg.setVisibility(View.VISIBLE);
            askfor_img_lin.setVisibility(View.VISIBLE);
            askfor_img_nodata_rl.setVisibility(View.GONE);
            addImg.setImageURI(DataConvertUtils.
                    StringIsNullConvert(mAskForInfo.getAttachment(), "http://"));
        }
        // Re-set on every reload. A locally picked picture wins over the server attachment; the
        // last picked path is the one opened.
        addImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allSelectedPicture.isEmpty()) {
                    skipToActivity(ImageDetailActivity.class, "KEY_IMG_URL", mAskForInfo.getAttachment());
                } else {
                    // The cast selects the Serializable overload of skipToActivity for the String
                    // path.
                    skipToActivity(ImageDetailActivity.class, "KEY_IMG_URL", (Serializable) allSelectedPicture.get(allSelectedPicture.size() - 1));
                }

            }
        });
    }

    /**
     * 右上角show
     */
    private void disposeRightImgShow(){
        //最右角的扫描
        if (AppUtil.getKey_PermissionsSwitch(AskForDetailActivity.this,"我的请假9")) {
            //有权限控制
           if(itemMap.containsValue("leave_request_completed_scan")){
               // Reached when the module's permission switch is on: the scan icon needs the
               // leave_request_completed_scan mark in itemMap; with the switch off it is always
               // shown.
               showRightImg();
           }else{
               hideRight();
           }
        }else{
            //没有权限控制
            showRightImg();
        }
    }

    private void refreshHandleStateInfo(List<AskForDetail.ApprovalNode> mApprovalNodes) {
        // Cleared first so a reload does not add nodes beside the old ones.
        mAskForHandleContainer.removeAllViews();

        for (AskForDetail.ApprovalNode approvalNode : mApprovalNodes) {
            AskForHandleStateView mHanleStateView = new AskForHandleStateView(getContext());

            // The department name labels the node when present; otherwise the node name is used.
            if (TextUtils.isEmpty(approvalNode.getDeptName()))
                mHanleStateView.setAskForStateType(approvalNode.getNodeName());//节点名称
            else
                mHanleStateView.setAskForStateType(approvalNode.getDeptName());//部门名称

            AskForHandleType mAskForHandleType = approvalNode.getResult();//节点处理的结果

            String typeName = approvalNode.getName();
            // Example: a handler name "Li" becomes "（Li）" with full-width parentheses; an empty
            // name stays empty.
            if (!TextUtils.isEmpty(typeName))
                typeName = String.format("（%s）", typeName);

            // Finished nodes show result, reason and time, green for ACCESS and red for REJECT.
            if (AskForHandleType.ACCESS == mAskForHandleType || AskForHandleType.REJECT == mAskForHandleType) { //已处理
                mHanleStateView.setAskForStateHover(R.drawable.task_state_finished)
                        .setAskForStateTypeName(typeName)
                        .setAskForStateResult(mAskForHandleType.parse())
                        .setAskForStateResultColor(AskForHandleType.ACCESS == mAskForHandleType ? "#62c095" : "#ef4219")
                        .setAskForHandleReason(approvalNode.getReason())
                        .setAskForHandleDate(approvalNode.getApprovalTime())
                        .setAskForHandleVisible(true);
            } else if (AskForHandleType.TASKING == mAskForHandleType) { //处理中
                // An in-progress node shows its result in amber without reason or time.
                mHanleStateView.setAskForStateHover(R.drawable.task_state_tasking)
                        .setAskForStateTypeName(typeName)
                        .setAskForStateResult(mAskForHandleType.parse())
                        .setAskForStateResultColor("#e8ab47")
                        .setAskForHandleVisible(false);
            } else if (AskForHandleType.UNKNOW == mAskForHandleType) { //未开始
                // A node that has not started gets only the unstarted icon; handle types other
                // than these three get a view with no state set.
                mHanleStateView.setAskForStateHover(R.drawable.task_state_unstart)
                        .setAskForHandleVisible(false);
            }
            mAskForHandleContainer.addView(mHanleStateView);
        }
        mAskForHandleContainer.setVisibility(View.VISIBLE);
        mAskForHandleContainerHead.setVisibility(View.VISIBLE);
    }

    /**
     * 请假撤销
     */
    private void showRevokeDialog() {
        View view = View.inflate(getContext(), R.layout.layout_askfor_revoke_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
        mDialogUtil.showDialog(view).setOnClickListener(R.id.dialog_askfor_revoke_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows waiting before the background revoke and closes the dialog without waiting
                // for the result.
                showWaiting("正在撤销请假...");
                RESTUtil.getRest().executeTask(mRevokeAskForRunnable);
                mDialogUtil.dismissDialog();
            }
        }).setOnClickListener(R.id.dialog_askfor_revoke_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    private void showRevokePopup(){
        FunctionShowPopupWindow mPopupWindow=new FunctionShowPopupWindow(getContext()){
            @Override
            public void chooseTwo() {
                // The second choice is the confirming one; the parent handling runs first, then
                // the revoke starts.
                super.chooseTwo();
                showWaiting("正在撤销请假...");
                RESTUtil.getRest().executeTask(mRevokeAskForRunnable);
            }
        };
        mPopupWindow.setTitle("提示");
        mPopupWindow.setContent("尊敬的用户，您确定要取消本次请假？");

        mPopupWindow.show(((Activity)getContext()).getWindow().getDecorView());
    }

    Runnable mRevokeAskForRunnable = new Runnable() {
        @Override
        public void run() {
            // Shared by the revoke dialog and the revoke popup.
            reqRevokeAskFor();
        }
    };

    private void reqRevokeAskFor() {
        // Unlike reqAskForDetail, this checks the network before the cached login.
        if (showNetError())
            return;

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;

        RESTService mRestService = RESTUtil.getRest().getAskForService("leave");
        Call<ResultResp> mCall = mRestService.revokeStudentAskFor(mLeaveId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                // The flag records the latest response only, so a failed retry turns an earlier
                // success back to false.
                if (!(mRevokeActionResult = response.isSuccess())) {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                } else {
                    ToastManager.getInstance(getContext()).show("撤销成功");
                    // Hides the revoke button without reloading the detail.
                    mAskForAction.setVisibility(View.GONE);
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    private class ScanQRRunnable implements Runnable {

        /**
         * Scanned text handed from the event subscriber to reqScanQR in the background task.
         */
        private String qrText;

        public ScanQRRunnable(String qrText) {
            this.qrText = qrText;
        }

        @Override
        public void run() {
            reqScanQR(qrText);
        }
    }

    /**
     * In dorm-return mode only text containing "{" or "[" is parsed as DormTeacherQRResp and sent
     * with its QR value and teacher ID; other mode sends the raw text. Example: "123456" in
     * dorm-return mode is not JSON and is all digits, so it gets the "recognition failed" toast;
     * "abc" gets the "illegal" toast.
     */
    private void reqScanQR(String qrText) {
        if (showNetError())
            return;

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;

        RESTService mRestService = RESTUtil.getRest().getAskForService("leave");
        Call<AskforAwayResp> mCall;

        // Reset because the field outlives a single scan.
        mIsJSON = false;

        if (mIsBackDorm) { //判断二维码的类型
            if (qrText.indexOf("{") != -1 || qrText.indexOf("[") != -1) {
                DormTeacherQRResp resp = JsonUtil.jsonToBean(qrText, DormTeacherQRResp.class);
                mCall = mRestService.stuBackDormQRScan(mLoginResp.getAccessToken(), resp.getQrVal(), mLeaveId, resp.getTeacherId());

                mCall.enqueue(new Callback<AskforAwayResp>() {
                    @Override
                    public void onResponse(Response<AskforAwayResp> response, Retrofit retrofit) {
                        if (response.isSuccess()) {
                            AskforAwayResp mAwayResp = response.body();
                            skipToScanResult(mAwayResp);

                        } else {
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                        ToastManager.getInstance(getContext()).show(throwable.getLocalizedMessage());
                    }
                });

                // Marks that a request went out so the non-JSON toasts below are skipped.
                mIsJSON = true;
            }
            if (!mIsJSON) {
                if(isAllNumer(qrText)){
                    ToastManager.getInstance(getContext()).show("二维码识别失败，请重新扫描");
                }else{
                    ToastManager.getInstance(getContext()).show("二维码非法");
                }

            }

        } else {
            // Outside dorm-return mode, the scanned text itself is sent as the away code together
            // with the leave ID.
            mCall = mRestService.getStudentAskForAway(qrText, mLeaveId, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<AskforAwayResp>() {
                @Override
                public void onResponse(Response<AskforAwayResp> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        AskforAwayResp mAwayResp = response.body();
                        skipToScanResult(mAwayResp);

                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                    ToastManager.getInstance(getContext()).show(throwable.getLocalizedMessage());
                }
            });
        }
    }
    /**
     * 是否都是数字
     */
    public boolean isAllNumer(String str){
        // matches() requires the whole string to consist of ASCII digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    /**
     * 跳转到扫描返回结果页
     *
     * @param mAwayResp
     */
    private void skipToScanResult(AskforAwayResp mAwayResp) {
        // A null body is ignored. Otherwise clears the approval list, reloads the detail in the
        // background and opens the result screen with message, time, portrait and result flag.
        if (mAwayResp != null) {
            mAskForHandleContainer.removeAllViews();
            RESTUtil.getRest().executeTask(mAskForDetailRunnable);

            String desc = mAwayResp.getMsg();
            String date = mAwayResp.getOperateTime();
            String url = mAwayResp.getPortrait();
            Bundle mBundle = new Bundle();
            mBundle.putString("KEY_DESC", desc);
            mBundle.putString("KEY_DATE", date);
            mBundle.putString("KEY_IMG_URL", url);
            mBundle.putBoolean("KEY_RESULT", mAwayResp.isResult());

            SkipActivity.get(getContext()).skipToActivity(AskForScanResultActivity.class, mBundle);
        }
    }

    /**
     * 上传图片
     */
    private void upload(List<File> uploadFile) {
        // Without a cached login the loading dialog is closed and nothing is uploaded.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            if (upDialog != null && upDialog.isShowing())
                upDialog.dismiss();
            return;
        }
        UploadManager mUploadManager = new UploadManager(getContext(), null);
        mUploadManager.addNewSyncMultiUpload(uploadFile, mLoginResp.getAccessToken(), new HttpSyncListener() {
                    @Override
                    public boolean onResponse(ResponseStream stream) {
                        // Returns true only when the body parses as a non-empty JSON list of
                        // strings; read and JSON errors both return false.
                        try {
                            String result = stream.readString();
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            paths = gson.fromJson(result, type);
                            if (paths == null || paths.isEmpty()) {
                                return false;
                            }
                            return true;
                        } catch (IOException e) {
                            return false;
                        } catch (JsonSyntaxException e) {
                            return false;
                        }

                    }

                    @Override
                    public void onFinished(Boolean result) {
                        // A true result moves on to submitting the uploaded path; otherwise
                        // waiting and the dialog are closed and a failure toast is shown.
                        if (result) {

                            RESTUtil.getRest().executeTask(mPostImgRunnable);


                        } else {
                            hideWaiting();
                            if (upDialog != null)
                                if (upDialog.isShowing())
                                    upDialog.dismiss();
                            ToastManager.getInstance(getContext()).show("图片上传失败");
                        }
                    }
                }
        );
    }

    Runnable mPostImgRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs in the background after a successful upload.
            reqPostImg();
        }
    };

    private void reqPostImg() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;

        RESTService mRestService = RESTUtil.getRest().getAskForService("leave");
        // Submits only the last uploaded path; Long.parseLong throws NumberFormatException if the
        // leave ID is not a decimal number.
        Call<ResultResp> mCall = mRestService.submitAskForImg(Long.parseLong(mLeaveId), paths.get(paths.size() - 1), mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    // Only a body whose result is true reloads the detail and shows the success
                    // toast.
                    if (mResultResp != null && mResultResp.isResult()) {
                        RESTUtil.getRest().executeTask(mAskForDetailRunnable);
                        if (upDialog != null)
                            if (upDialog.isShowing())
                                upDialog.dismiss();
                        ToastManager.getInstance(getContext()).show("图片上传成功");
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Closes the dialog when the body result was false or the response was an error,
                // which the branch above does not do.
                if (upDialog != null && upDialog.isShowing())
                    upDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Network failure: reports the failure and closes the dialog; nothing is reloaded.
                ToastManager.getInstance(getContext()).show("图片上传失败");
                LogUtils.d(throwable.getLocalizedMessage());
                if (upDialog != null)
                    if (upDialog.isShowing())
                        upDialog.dismiss();
            }
        });
    }

}
