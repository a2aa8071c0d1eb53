/*
 * Lists the signed-in user's attendance groups in a single non-paging list and records attendance
 * by scanning QR codes. Loading goes through ApprovalsRunnable on the REST executor, which calls
 * reqApprovalsList with the cached access token and hands the rows to the adapter; onRestart
 * clears the rows and reloads them. QR text arriving as a DataChanged event is unwrapped in
 * onEventMainThread and queued as a ScanQRRunnable, whose reqScanQR posts the code's fields to the
 * host named inside it. initParams must run first: it registers with EventBus, caches the user and
 * fills the permission map that item clicks, the list load and the scan button all consult.
 */
package com.zenvotra.estudent.ui.home.kaoqing;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonParseException;
import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.bean.QrHelpEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AskforAwayResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.MyAttenceInfo;
import com.velvatra.common.http.model.QRcodeBean;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.zxing.activity.NewCaptureActivity;
import com.zenvotra.estudent.R;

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

public class AttenceActivity extends BaseXListViewActivity<MyAttenceInfo> {

    /**
     * Reset to false at the start of each JSON scan attempt in reqScanQR; while it is false, the
     * plain-text toast branch at the end of that method runs.
     */
    private boolean mIsJSON = false;

    /**
     * Read from the cache in initParams; disposeJump reads its account id, so item clicks rely on
     * a cached user being present.
     */
    private UserInfo mUserInfo;


    /**
     * Permission entries for the scan-attendance module, loaded only when permissionsFlag is true.
     */
    private List<FunctionResourcesEntity> functionResources;
    /**
     * Maps each entry's name to its function mark. Checks use containsValue only, so a duplicate
     * name overwrites the earlier mark and that mark is lost.
     */
    private Map<String, String> itemMap = new HashMap<>();
    /**
     * When false, every permission check in this class is skipped and all actions are allowed.
     */
    private boolean permissionsFlag = false;


    @Override
    public int centerLayoutId() {
        return R.layout.layout_xlistview_martop;
    }

    @Override
    protected void showNoData(String emptyMsg) {
        // Ignores emptyMsg and always shows the same fixed text and image.
        showCustomNoData("还没有内容哦", 2, R.drawable.list_noly1);
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_attence_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, MyAttenceInfo item, boolean isScrolling) {

        mHolder.getPosition();
        // Each row shows only the group name, with "--" passed as the fallback for a null name.
        mHolder.setText(R.id.content_cusitem, DataConvertUtils.StringIsNullConvert(item.getName(), "--"));
    }

    @Override
    public void onItemClick(MyAttenceInfo item) {
        // With the switch on, opening a group needs the attendance_scan_detail mark; with it off,
        // clicks always go through.
        if (permissionsFlag) {//拥有权限
            if (itemMap.containsValue("attendance_scan_detail")) {//能进列表
                disposeJump(item);
            } else {
                //无可用权限
                ToastManager.getInstance(this).show(getString(R.string.no_permissions));
            }
        } else {//没有权限
            disposeJump(item);
        }
    }

    /**
     * Keys and values are paired by index. For example, an item with id "12" and name "A" opens
     * AttenceListActivity with ID_CUSATTN=12, KEY_ID=the user's account id and KEY_TITLE="我的A".
     */
    private void disposeJump(MyAttenceInfo item) {
        String[] keys = {"ID_CUSATTN", "KEY_ID", "KEY_TITLE"};
        String[] vals = new String[3];
        vals[0] = item.getId();
        vals[1] = mUserInfo.getAccountId();
        String name = item.getName();
        vals[2] = "我的" + name;

        skipToActivity(AttenceListActivity.class, keys, vals);
    }


    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // The paging arguments are ignored because pull refresh and pull load are off; the request
        // always asks for page 1 with size 100.
        RESTUtil.getRest().executeTask(new ApprovalsRunnable());
    }

    @Override
    public boolean enablePullRefresh() {
        return false;
    }

    @Override
    public boolean enablePullLoad() {
        return false;
    }

    @Override
    public void initParams() {
        super.initParams();
        // A transparent 1px divider leaves a thin gap between rows without drawing a line.
        getListView().setDivider(new ColorDrawable(0));
        getListView().setDividerHeight(1);
        // Paired with the unregister in onDestroy; without it, onEventMainThread never receives
        // scan results.
        EventBus.getDefault().register(this);
        mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        setMiddleTxt("考勤列表");
        setLeftImgResource(R.drawable.back_stu);
        // The scan button is shown by default and is hidden below only when permissions are on and
        // the attendance_QRcode mark is absent.
        showRightImg();
        setRightImgResource(R.drawable.qr_code);
        //统计
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_SMKQ.name(), UMengDataDistribution.ES_MODULE_SMKQ.value());
        //权限数据
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this, "扫码考勤27");
        if (permissionsFlag) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this, "扫码考勤27");
            // If the switch is on but no data comes back, itemMap stays empty, so item clicks show
            // the no-permission toast and the list load shows the no-permission empty view.
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());

                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
                if (itemMap.containsValue("attendance_QRcode")) {
                    showRightImg();
                } else {
                    hideRight();
                }
            }
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Clearing first stops the reload from appending a second copy of the list; the new rows
        // arrive later in reqApprovalsList's callback.
        getAdapter().getAllData().clear();
        RESTUtil.getRest().executeTask(new ApprovalsRunnable());
        getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

    }

    @Subscribe
    public void onEventMainThread(DataChanged<String> event) {

        // Events whose message is not a String are ignored.
        if (!(event.getMsg() instanceof String)) {
            return;
        }
        String msg = event.getMsg();
        if (TextUtils.isEmpty(msg)) {
            showToast("无效的二维码");
        } else {
            //二维码扫描统计
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_SMKQ_SYS.name(), UMengDataDistribution.ES_MODULE_SMKQ_SYS.value());

            // Only text containing "{" or "[" is parsed as the wrapper. Its data field must itself
            // be a String, and that string becomes the payload passed to reqScanQR.
            if (msg.indexOf("{") != -1 || msg.indexOf("[") != -1) {
                QrHelpEntity qrHelpEntity = JsonUtil.jsonToBean(msg, QrHelpEntity.class);
                if (qrHelpEntity == null || !(qrHelpEntity.getData() instanceof String)) {
                    showToast("无效的二维码");
                    return;
                }
                String qrData = (String) qrHelpEntity.getData();
                RESTUtil.getRest().executeTask(new ScanQRRunnable(qrData));
            } else {
                showToast("无效的二维码");
            }
        }
    }


    /**
     * Runs on the REST executor via ScanQRRunnable. It returns early and hides the waiting
     * indicator when the network is unavailable or no login is cached.
     */
    private void reqScanQR(final String random) {
        if (showNetErrorToast()) {
            hideWaiting();
            return;
        }

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        if (mLoginResp == null) {

            hideWaiting();
            return;
        }
        mIsJSON = false;
        // The inner payload must also look like JSON before it is decoded into QRcodeBean.
        // Otherwise it falls through to the plain-text checks below.
        if (random.indexOf("{") != -1 || random.indexOf("[") != -1) {

            QRcodeBean mQrCodeBean = null;
            try {
                mQrCodeBean = JsonUtil.jsonToBean(random, QRcodeBean.class);
            } catch (JsonParseException e) {
                showToast("无法识别二维码", getContext());
                return;
            }

            // Only codes whose url passes RESTUtil.isServiceUrl are posted; a missing or
            // unrecognized url ends with a toast.
            if (mQrCodeBean == null || mQrCodeBean.url == null || !RESTUtil.isServiceUrl(mQrCodeBean.url)) {
                hideWaiting();
                showToast("无法识别二维码", getContext());
                return;
            }
            // The base URL keeps everything up to and including the last slash, so "a/b/scan"
            // becomes "a/b/". The request path is then resolved against it.
            String murl = mQrCodeBean.url.substring(0, mQrCodeBean.url.lastIndexOf("/") + 1);

            RESTService mRestService = RESTUtil.getRest().getQRCodeService(murl);
            // Null fields are replaced by defaults: empty strings, and 1 for type.
            Call<AskforAwayResp> mCall = mRestService.getCusAttnAttence(mLoginResp.getAccessToken(),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.name, ""),
                    DataConvertUtils.IntIsNullConvert(mQrCodeBean.type, 1),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.address, ""),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.timestamp, ""),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.latitude, ""),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.longitude, ""),
                    DataConvertUtils.StringIsNullConvert(mQrCodeBean.rid, ""));

            mCall.enqueue(new Callback<AskforAwayResp>() {
                @Override
                public void onResponse(Response<AskforAwayResp> response, Retrofit retrofit) {
                    AskforAwayResp resultInfo = response.body();
                    if (response.isSuccess()) {
                        hideWaiting();
                        // A successful HTTP reply can still carry a rejection; in that case the
                        // server's own message is shown.
                        if (resultInfo.isResult()) {
                            showToast("扫码成功", true);
                        } else {
                            showToast(resultInfo.getMsg(), false);
                        }
                    } else {
                        hideWaiting();
                        showToast(ErrorParseHelper.parseErrorMsg1(getContext(), response.errorBody()), false);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();

                    String message = throwable.getLocalizedMessage();
                    LogUtils.e("onFailure " + message);
                    // A timeout is recognized only by the substring "timeout" in the message;
                    // every other failure shows the generic scan-failed toast.
                    if (message != null && message.contains("timeout")) {
                        showToast("请求超时", false);
                    } else {
                        showToast("扫码失败", false);
                    }
                }
            });

            mIsJSON = true;
            if (!mIsJSON) {
                ToastManager.getInstance(getContext()).show("二维码非法");
            }
        }
        // Reached for payloads without braces. All-digit text, including the empty string, gets
        // the "scan again" message, and any other text gets the illegal-code message.
        if (!mIsJSON) {
            if (!isAllNumer(random)) {
                ToastManager.getInstance(getContext()).show("二维码非法");
            } else {
                ToastManager.getInstance(getContext()).show("二维码识别失败，请重新扫描");
            }
        }
    }

    /**
     * Matches the whole string against [0-9]*, so "" and "123" return true and "12a" returns
     * false.
     */
    public boolean isAllNumer(String str) {
        Pattern pattern = Pattern.compile("[0-9]*"); // 判断是否是纯数字
        return pattern.matcher(str).matches();
    }


    /**
     * Fetches up to 100 groups from the cusAttn service in one request, with no further pages.
     */
    private void reqApprovalsList() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError()) {
            hideWaiting();
            return;
        }
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cusAttn");
        Call<ListResp<MyAttenceInfo>> mCall = mRestService.getCusAttnList(mLoginResp.getAccessToken(), 1, 100);
        mCall.enqueue(new Callback<ListResp<MyAttenceInfo>>() {
            @Override
            public void onResponse(Response<ListResp<MyAttenceInfo>> response, Retrofit retrofit) {
                ListResp<MyAttenceInfo> resultInfo = null;
                List<MyAttenceInfo> mAttenceInfos = null;
                if (response.isSuccess()) {
                    resultInfo = response.body();
                    mAttenceInfos = resultInfo.getRows();
                    for (int i = 0; i < 4; i++) {
                        MyAttenceInfo myAttenceInfo = new MyAttenceInfo();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    for (int i = 0; i < 4; i++) {
                        MyAttenceInfo myAttenceInfo = new MyAttenceInfo();
                    }
                }
                // Marks the list as fully loaded so the base class asks for no more pages.
                setLoadAllData(true);

                //有权限
                if (permissionsFlag) {
                    if (itemMap.containsValue("attendance_scan_list")) {
                        addDataToAdapter(mAttenceInfos);
                    } else {
                        //无权限
                        showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
                    }
                } else {
                    addDataToAdapter(mAttenceInfos);
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On a network failure, null is passed to the adapter in place of rows.
                addDataToAdapter(null);
                hideWaiting();
            }
        });
    }


    /**
     * Wraps reqApprovalsList so it can be queued on the RESTUtil executor; both loadDataAsync and
     * onRestart use it.
     */
    private class ApprovalsRunnable implements Runnable {

        public ApprovalsRunnable() {

        }

        @Override
        public void run() {
            reqApprovalsList();
        }
    }

    /**
     * Carries the decoded payload from onEventMainThread to reqScanQR on the executor.
     */
    private class ScanQRRunnable implements Runnable {

        private String random;

        public ScanQRRunnable(String random) {
            this.random = random;
        }

        @Override
        public void run() {
            reqScanQR(random);
        }
    }

    @Override
    public void rightClick(View v) {
        // Ignores a rapid second tap so the capture screen opens only once.
        if (!BtnClickUtils.isFastDoubleClick()) {
            skipToActivity(NewCaptureActivity.class);
        }
    }
}
