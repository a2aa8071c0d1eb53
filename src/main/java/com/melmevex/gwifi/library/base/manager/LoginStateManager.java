/*
 * Runs the user-state check that follows connecting, then turns the server's reply into UI. On
 * success it stores the token and may show tips, a result screen or a profile prompt before
 * reporting success; on failure it branches on the result code into recharge, rebind, re-login or
 * error dialogs. The single eagerly created instance is also the callback for the requests it
 * sends itself, so onRequestSuccess and onRequestFailure tell replies apart by comparing the
 * incoming Request with the stored handles. A static flag stops a second check from starting until
 * the current one succeeds or fails. The LoginCallback given to startCheck is called once at most
 * and then cleared, and UI steps go through the application's current activity.
 */
package com.melmevex.gwifi.library.base.manager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.melmevex.gwifi.library.base.activity.DialogHelper;
import com.melmevex.gwifi.library.base.app.GBApplication;
import com.melmevex.gwifi.library.base.gbInterface.LoginCallback;
import com.melmevex.gwifi.library.functions.loading.LoginResultActivity;
import com.melmevex.gwifi.library.functions.temp.DialogActivity;
import com.melmevex.gwifi.library.functions.wifi.CheckNetWorkReceiver;
import com.melmevex.gwifi.library.net.callback.BaseRequestCallback;
import com.melmevex.gwifi.library.util.BroadcastActions;
import com.melmevex.gwifi.library.util.CommonMsg;
import com.melmevex.gwifi.library.util.DeviceConfig;
import com.melmevex.gwifi.library.util.JsonUtil2;
import com.melmevex.gwifi.library.util.RequestHelper;
import com.melmevex.gwifi.library.util.ResultChecker;
import com.melmevex.gwifi.library.util.StringUtil2;
import com.melmevex.gwifi.library.util.UserPrefs;

import java.util.HashMap;

import okhttp3.Request;

public class LoginStateManager extends BaseRequestCallback<String> {

    public Boolean mAutoCheckEnabled = false;
    private LoginCallback mCallback;
    /**
     * Handle of the latest check request; both request callbacks compare against it by identity to
     * recognise the check's reply.
     */
    private Request mCheckUserStateRequest;
    /**
     * Handle of the auth request sent by the continue button in showRechargeDialog; its success
     * opens mThirdAuthUrl and its failure shows a toast.
     */
    private Request mWechatAuthRequest;
    private static final Object checkUserStateTag = "checkUserStateRequest";
    private static final Object notifyCheckUserStateTag = "notifyCheckUserStateRequest";
    private static final Object oldUserLoginTag = "oldUserLoginRequest";
    public static boolean sNeedRelogin = false;
    public static boolean sSmsSent = false;

    private String mRequestUrl;
    /**
     * Filled from third_auth_url when a check fails with code 44, and opened once the
     * continue-button auth request succeeds.
     */
    private String mThirdAuthUrl;

    /**
     * Bound to the main looper; message 1 is posted four seconds after a successful third-party
     * auth and becomes the bind-success broadcast.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                GBApplication.instance().sendBroadcast(new Intent(BroadcastActions.ACTION_BIND_SUCCESS));
            }
        }
    };

    /**
     * Created when the class loads, so getInstance hands back this same object on every call.
     */
    private static LoginStateManager sInstance = new LoginStateManager();

    public static LoginStateManager getInstance() {
        if (sInstance != null) {
            return sInstance;
        }
        return null;
    }

    /**
     * True while a check request is outstanding; set in checkUserState and cleared by either
     * request callback when the check request finishes.
     */
    private static Boolean sChecking = false;

    /**
     * Places an optional server tip in front of processLoginResult. An empty tip means processing
     * runs at once; otherwise it runs after the alert is either confirmed or cancelled, so the
     * result is handled either way. With a non-empty tip and no current activity, neither path
     * runs.
     */
    private void showTipsThenProcess(CommonMsg rsp, HashMap data, String payload) {
        final CommonMsg msg = rsp;
        final HashMap finalData = data;
        final String finalPayload = payload;
        String tipsInfo = (String) data.get("tips");
        if (StringUtil2.isEmpty(tipsInfo)) {
            processLoginResult(msg, finalData, finalPayload);
        } else {
            if (GBApplication.getInstance().getCurrentActivity() != null) {
                GBApplication.getInstance().getCurrentActivity().showAlertDialog("提示", tipsInfo, "确定", new DialogHelper.OnConfirmClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View view) {
                        dialog.dismiss();
                        processLoginResult(msg, finalData, finalPayload);
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        processLoginResult(msg, finalData, finalPayload);
                    }
                });
            }
        }
    }

    /**
     * Offers to open the given page so the user can complete their profile. Nothing is shown when
     * the page address is empty or no activity is current. A null message falls back to the
     * default prompt, and only the confirm button opens the page, in mode 1.
     */
    public static void showCompleteInfoDialog(String from, String msg) {
        if (!StringUtil2.isEmpty(from) && GBApplication.getInstance().getCurrentActivity() != null) {
            final String f = from;
            GBApplication.getInstance().getCurrentActivity().showChoiceDialog("提示", msg == null ? "请完善个人信息" : msg, "立即完善", "关闭", new DialogHelper.OnConfirmClickListener() {
                @Override
                public void onClick(Dialog dialog, View view) {
                    dialog.dismiss();
                    GBApplication.getInstance().getCurrentActivity();
                    DialogHelper.openWebPageWithMode(f, "完善个人信息", 1);
                }
            }, new DialogHelper.OnConfirmClickListener() {
                @Override
                public void onClick(Dialog dialog, View view) {
                    dialog.dismiss();
                }
            }, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                }
            });
        }
    }

    /**
     * Handles a successful check. A true checkPhone flag ends here with the phone notice, before
     * the token is stored and without calling back. Otherwise the token is saved and, unless the
     * daily notice below returns early, the device is marked connected, the callback receives true
     * and the login-success broadcast goes out.
     */
    private void processLoginResult(CommonMsg msg, HashMap data, String payload) {
        Boolean checkPhone = (Boolean) data.get("checkPhone");
        if (checkPhone != null && checkPhone) {
            startDialogActivity("通知", msg.getResultMsg(), "取消", "发送", 1);
            return;
        }
        Integer type = (Integer) data.get("userType");
        String showText = (String) data.get("showtext");
        String token = (String) data.get("userToken");
        Integer willStop = (Integer) data.get("willStop");
        UserPrefs.getInstance().setUserToken(token);
        // When willStop is not 1, mode 2 with userType 0 and a non-empty showtext opens the result
        // screen. Failing that, a redirect_url, with a payload present, shows the profile prompt
        // instead.
        if (willStop == null || willStop != 1) {
            int displayMode = (Integer) data.get("mode");
            boolean showDail = 2 == displayMode && type == 0 && !TextUtils.isEmpty(showText);
            boolean openUrl = payload != null && !StringUtil2.isEmpty((String) data.get("redirect_url"));
            if (showDail) {
                Intent intent = new Intent(GBApplication.instance(), LoginResultActivity.class);
                intent.putExtra("showText", showText);
                intent.addFlags(131072);
                if (GBApplication.getInstance().getCurrentActivity() != null) {
                    GBApplication.getInstance().getCurrentActivity().startActivity(intent);
                }
            } else if (openUrl) {
                showCompleteInfoDialog(data.get("redirect_url").toString(), msg.getResultMsg());
            }
        } else {
            // the notice is shown at most once a day per phone
            int currentDay = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
            // currentDay counts whole UTC days since the epoch: 1,700,000,000,000 ms divided by
            // 86,400,000 gives day 19675. The map stores the last day shown for each phone number,
            // and a phone not yet in it counts as day -1, so its first notice always shows.
            UserPrefs prefs = UserPrefs.getInstance();
            HashMap idDays = prefs.getTipDayMap();
            String mobile = prefs.getPhone();
            if(idDays==null) idDays = new HashMap();
            int lastTipDay = idDays.containsKey(mobile) ? (Integer) idDays.get(mobile) : -1;
            // Showing the notice returns before the success steps, so that check reports nothing
            // to the callback. A later call on the same day fails this comparison and falls
            // through to success.
            if (currentDay > lastTipDay) {
                idDays.put(mobile, currentDay);
                UserPrefs.getInstance().setTipDayMap(idDays);
                startDialogActivity("通知", msg.getResultMsg(), "取消", "发送", 1);
                return;
            }
        }
        DeviceConfig.getInstance().setConnected(true);
        if (mCallback != null) {
            mCallback.onResult(true);
            mCallback = null;
        }
        GBApplication.instance().sendBroadcast(new Intent(BroadcastActions.ACTION_LOGIN_SUCCESS));
    }

    /**
     * The recharge button sends an auth request whose handle is not kept, so onRequestSuccess
     * ignores its reply, and then opens the recharge page for the saved phone. The continue button
     * shows progress and sends a different auth request, kept in mWechatAuthRequest, whose reply
     * closes that progress.
     */
    private void showRechargeDialog() {
        GBApplication.getInstance().getCurrentActivity().showTwoButtonDialog("提示", "WiFi充值免关注微信公众号!", "充值", "继续", new DialogHelper.OnPositiveClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                RequestHelper.sendAuthRequest(LoginStateManager.this, Integer.valueOf(60), Integer.valueOf(1024), Integer.valueOf(4096), Integer.valueOf(1), "");
                DialogHelper.openWebPage(RequestHelper.getRechargeUrl(UserPrefs.getInstance().getPhone()), "");
            }
        }, new DialogHelper.OnCancelClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
                if (GBApplication.getInstance().getCurrentActivity() != null) {
                    GBApplication.getInstance().getCurrentActivity().showProgressDialog("");
                    mWechatAuthRequest = RequestHelper.sendAuthRequest(LoginStateManager.this, Integer.valueOf(90), Integer.valueOf(1024), Integer.valueOf(4096), Integer.valueOf(2), "");
                }
            }
        });
    }

    /**
     * Sends the third-party auth request to mRequestUrl with its own callback, apart from this
     * manager's. On a non-error reply it shows the server message and a progress dialog, and
     * schedules message 1 so the bind-success broadcast follows four seconds later.
     */
    private void requestThirdAuth() {
        RequestHelper.sendThirdAuthRequest(GBApplication.instance(), mRequestUrl, new BaseRequestCallback<String>() {
            @Override
            public void onRequestStart(Request request) {
            }

            @Override
            public void onRequestFailure(Request request, Exception ex) {
                DialogHelper.showToast("请检查网络");
            }

            @Override
            public void onRequestSuccess(Request request, String json) {
                CommonMsg msg = CommonMsg.deSerializeJson(json.getBytes());
                if (!DialogHelper.isErrorResponse(msg)) {
                    DialogHelper.showToast(msg.getResultMsg());
                    mHandler.sendEmptyMessageDelayed(1, 4000);
                    if (GBApplication.getInstance().getCurrentActivity() != null) {
                        GBApplication.getInstance().getCurrentActivity().showProgressDialog(".....");
                    }
                }
            }
        }, "");
    }

    /**
     * The callback is stored before starting. If a check is already running, that check's reply
     * reports to this new callback.
     */
    public void startCheck(LoginCallback callback) {
        mCallback = callback;
        checkUserState();
    }

    public void startDialogActivity(String title, String content, String positive, String negative, Integer type) {
        // Nothing is shown while no phone number is saved.
        if(UserPrefs.getInstance().getPhone().equals("")){
            return;
        }
        Intent intent = new Intent(GBApplication.instance(), DialogActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("positiveText", positive);
        intent.putExtra("negativeText", negative);
        intent.putExtra("type", type);
        // The activity is started from the application context, which needs the new-task flag; it
        // is still only started while some activity is current.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (GBApplication.getInstance().getCurrentActivity() != null) {
            GBApplication.instance().startActivity(intent);
        }
    }

    @Override
    public void onRequestStart(Request request) {

    }

    @Override
    public void onRequestFailure(Request request, Exception exception) {
        // The guard is cleared only for the check request. The callback, if any, receives false
        // whichever request failed.
        if (request == mCheckUserStateRequest) {
            synchronized (sChecking) {
                sChecking = false;
            }
        }
        if (request == mCheckUserStateRequest) {
            GBApplication.instance().sendBroadcast(new Intent(CheckNetWorkReceiver.NET_AUTO_CHECK_FINISH));
            DialogHelper.showToast("请检查网络");
        } else if (request == mWechatAuthRequest && GBApplication.getInstance().getCurrentActivity() != null) {
            DialogHelper.showToast("微信认证失败！请检查网络");
            GBApplication.getInstance().getCurrentActivity().dismissProgressDialog();
        }
        if (mCallback != null) {
            mCallback.onResult(false);
            mCallback = null;
        }
    }

    @Override
    public void onRequestSuccess(Request request, String json) {
        // Replies are routed by request identity; a reply to any request other than the two stored
        // handles does nothing here.
        CommonMsg msg = CommonMsg.deSerializeJson(json.getBytes());
        if (request == mCheckUserStateRequest) {
            GBApplication.instance().sendBroadcast(new Intent(CheckNetWorkReceiver.NET_AUTO_CHECK_FINISH));
            synchronized (sChecking) {
                sChecking = false;
            }
            // Success resets the retry count and parses the data payload; whether it holds a tips
            // key decides if a dialog comes first.
            if (ResultChecker.isSuccess(msg)) {
                DeviceConfig.getInstance().setRetryCount(0);
                String payload = msg.getData();
                HashMap data = JsonUtil2.fromJson(payload, HashMap.class);
                if (data.containsKey("tips")) {
                    showTipsThenProcess(msg, data, payload);
                } else {
                    processLoginResult(msg, data, payload);
                }
            } else {
                // The callback receives false before any code-specific dialog, so those dialogs
                // never change what it is told.
                if (mCallback != null) {
                    mCallback.onResult(false);
                    mCallback = null;
                }
                if(msg==null) return;
                // Code 33 shows the same phone notice as the checkPhone path.
                if(msg.getResultCode().equals(33)){
                    startDialogActivity("通知", msg.getResultMsg(),"取消", "发送", 1);
                }
                else if(msg.getResultCode().equals(27)){
                    if(GBApplication.getInstance().getCurrentActivity()==null) return;
                    // For code 27, confirming and cancelling both exit the application.
                    GBApplication.getInstance().getCurrentActivity().showAlertDialog("通知", "您的账号信息可能已被变更，请您重新登录!", "确定", new DialogHelper.OnConfirmClickListener(){
                        @Override
                        public void onClick(Dialog dialog, View view){
                            GBApplication.getInstance().exit();
                        }
                    }, new  DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            GBApplication.getInstance().exit();
                        }
                    });
                }
                else if (msg.getResultCode().intValue() == 22
                        || msg.getResultCode().intValue() == 12
                        || msg.getResultCode().intValue() == 13
                        || msg.getResultCode().intValue() == 5
                        || msg.getResultCode().intValue() == 6) {
                    if (GBApplication.getInstance().getCurrentActivity() == null) return;
                    // Code 12 gets the daily-trial text; 22, 13, 5 and 6 share the expired-package
                    // text. The confirm button does the same as the recharge button in
                    // showRechargeDialog.
                    String alertContent = msg.getResultCode().intValue() == 12
                            ? "您今天的试用时长已满，是否充值或办理业务？"
                            : "您的套餐或试用期已到期，是否充值或办理业务？";
                    GBApplication.getInstance().getCurrentActivity().showAlertDialog("提示", alertContent, "充值办理", new DialogHelper.OnConfirmClickListener(){
                        @Override
                        public void onClick(Dialog dialog, View view) {
                            dialog.dismiss();
                            RequestHelper.sendAuthRequest(LoginStateManager.this, Integer.valueOf(60), Integer.valueOf(1024), Integer.valueOf(4096), Integer.valueOf(1), "");
                            DialogHelper.openWebPage(RequestHelper.getRechargeUrl(UserPrefs.getInstance().getPhone()), "");
                        }
                    }, new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });
                }else if (msg.getResultCode().equals(43)){
                    // For code 43 the server message is shown, the bind button starts
                    // requestThirdAuth, and cancelling does nothing.
                    if (GBApplication.getInstance().getCurrentActivity() == null) return;
                    String alertContent = msg.getResultMsg();
                    GBApplication.getInstance().getCurrentActivity().showAlertDialog("提示", alertContent, "绑定", new DialogHelper.OnConfirmClickListener(){
                        @Override
                        public void onClick(Dialog dialog, View view) {
                            dialog.dismiss();
                            requestThirdAuth();
                        }
                    }, new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {

                        }
                    });

                }
                else if(msg.getResultCode().equals(44)){
                    // Code 44 keeps third_auth_url for the later auth reply and opens the recharge
                    // dialog while an activity is current.
                    HashMap data = JsonUtil2.fromJson(msg.getData(), HashMap.class);
                    mThirdAuthUrl = (String) data.get("third_auth_url");

                    if (GBApplication.getInstance().getCurrentActivity() != null) {
                        showRechargeDialog();
                    }
                    return;
                }
                else{
                    // Any other code first looks for a redirect_url and, when one is present,
                    // shows the profile prompt instead of an error.
                    if (msg != null && msg.getData() != null) {
                        HashMap data = JsonUtil2.fromJson(msg.getData(), HashMap.class);
                        if (data != null && !StringUtil2.isEmpty((String) data.get("redirect_url"))) {
                            showCompleteInfoDialog(data.get("redirect_url").toString(), msg.getResultMsg());
                            return;
                        }
                    }
                    if (GBApplication.getInstance().getCurrentActivity() != null) {
                        // Code 102 with an empty message gets a generic busy toast. Every other
                        // case passes the message to the activity's error display along with
                        // mRequestUrl.
                        if ((msg.getResultCode().intValue() == 102) && StringUtil2.isEmpty(msg.getResultMsg())) {
                            GBApplication.getInstance().getCurrentActivity();
                            DialogHelper.showToast("服务器繁忙,请稍后尝试");
                            return;
                        } else {
                            GBApplication.getInstance().getCurrentActivity().showErrorMsg(mRequestUrl, msg);
                        }
                    }
                }
            }
        }
        else if(request == mWechatAuthRequest){
            // This is the reply to the continue-button auth request: the progress shown when it
            // was sent is closed and the stored third-party page opens.
            if(GBApplication.getInstance().getCurrentActivity()!=null){
                GBApplication.getInstance().getCurrentActivity().dismissProgressDialog();
                DialogHelper.openWebPage(mThirdAuthUrl,"");
            }
        }
    }

    /**
     * Opens the SMS app addressed to the number in the URI with the body already filled in. The
     * new-task flag is needed because the start goes through the application context.
     */
    public void openSmsRecharge() {
        Uri smsToUri = Uri.parse("smsto:12114");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sms_body", "gwifi上网");
        GBApplication.instance().startActivity(intent);
    }

    public void showReauthDialog() {
        // Dialog type 2 is used here, while the phone notices use type 1. Like them, this dialog
        // is skipped while no phone is saved.
        startDialogActivity("通知", "当前帐号已在其他终端登录,是否重新认证?","不必了","重新认证",2);
    }

    public void checkUserState() {
        // The unlocked read skips the lock in the common busy case. The second read inside the
        // lock stops two callers that both passed the first read from starting two checks.
        if (sChecking) return;

        synchronized (sChecking) {
            if (sChecking) return;
            sChecking = true;
        }

            // A stored handle means an earlier check was sent, so requests under the shared tag
            // are cancelled before the new one is sent with that same tag. The new reply is then
            // matched against the handle stored below.
            if (mCheckUserStateRequest != null) {
                RequestHelper.cancelRequest(oldUserLoginTag);
            }
            // This auto-check broadcast is paired with the finish broadcast that either request
            // callback sends for the check request.
            GBApplication.instance().sendBroadcast(new Intent(CheckNetWorkReceiver.NET_AUTO_CHECK));
            mCheckUserStateRequest = RequestHelper.requestCheckUserState(GBApplication.instance(), this, oldUserLoginTag);
    }
}
