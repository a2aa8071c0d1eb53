/*
 * Runs the SMS-code step of login. The caller passes the account and password hash through
 * setDialogInfo before showing the dialog. That field is not saved with the fragment, so after
 * recreation onResume finds it null and closes the dialog. "获取验证码" disables itself, requests a
 * code for the account and, on success, starts a 60-second countdown that re-enables it; "确定"
 * sends the trimmed code with the login request. A reply that no longer asks for a code is cached
 * and handed to UserManager; any other reply or a network failure re-enables "确定" for another try.
 */
package com.velvatra.common.app.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.bean.LoginCodeBean;
import com.velvatra.common.bean.LoginPostYmInfoEntity;
import com.velvatra.common.bean.MessageAuthDialogPostBean;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedPrefData;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 短信验证：登录结果要求验证码(needChechCode)时由 UserManager 弹出。
 * "获取验证码" 请求 GET login/code，服务器向账号绑定的手机发送验证码；"确定" 带验证码重新登录。
 * 登录成功后缓存登录结果，由 UserManager.loginByToken() 完成登录，结果通过
 * UserManager.LoginStateListener 通知宿主页面(登录页)。
 */
public class MessageAuthenticationDialog extends DialogFragment {
    /** 验证码重新获取的等待时间 */
    private static final long CODE_INTERVAL = 60 * 1000;

    /**
     * reqCode and loginWithCode read the account and password hash from here, and onResume closes
     * the dialog while it is null.
     */
    private MessageAuthDialogPostBean postBean;
    private EditText etCode;
    private Button btGetCode;
    private Button btSure;
    /**
     * A new timer is made for each successful code request and cancelled in onDestroyView.
     */
    private CountDownTimer countDownTimer;
    /**
     * The application context, used by the network callbacks for toasts and storage; unlike the
     * activity, it stays valid after the dialog is gone.
     */
    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Has to run before the dialog gets its content view, which happens after onCreateView
        // returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.dialog_message_authentication, null);
        TextView tvHint = (TextView) view.findViewById(R.id.tv_msg_auth_hint);
        etCode = (EditText) view.findViewById(R.id.et_msg_auth_code);
        btGetCode = (Button) view.findViewById(R.id.bt_msg_auth_get_code);
        btSure = (Button) view.findViewById(R.id.bt_msg_auth_sure);
        TextView btCancel = (TextView) view.findViewById(R.id.bt_msg_auth_cancel);

        // Shows an empty account if setDialogInfo was not called; onResume then closes the dialog
        // anyway.
        String account = postBean == null ? "" : postBean.getAccount();
        tvHint.setText("为了你的账号安全，本次登录需要短信验证。验证码将发送到账号 " + account + " 绑定的手机。");
        // Student clients get green buttons and every other client type gets blue ones.
        int buttonBg = AppUtil.getClientType(getActivity()).equals(ClientType.STUDENT)
                ? R.drawable.common_item_corners_click_green_selector
                : R.drawable.common_item_corners_click_blue_selector;
        btGetCode.setBackgroundResource(buttonBg);
        btSure.setBackgroundResource(buttonBg);

        btGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqCode();
            }
        });
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString().trim();
                // A blank or whitespace-only entry only shows a toast and sends nothing.
                if (TextUtils.isEmpty(code)) {
                    ToastManager.getInstance(mContext).show("请输入验证码");
                    return;
                }
                loginWithCode(code);
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (postBean == null) {
            // 重建后没有登录信息，无法验证
            dismissAllowingStateLoss();
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The dialog takes 85% of the screen width, e.g. 1080 px gives (int) 918.0 = 918 px, and
        // its height follows the content.
        getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.color.transparent));
        // Only outside touches are ignored here; the cancel text button dismisses the dialog.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so that onTick and onFinish no longer set the label of a button
        // whose view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * 请求服务器向账号绑定的手机发送验证码
     */
    private void reqCode() {
        // Stays disabled until the countdown ends or the request fails, so a second tap cannot ask
        // for another SMS meanwhile.
        btGetCode.setEnabled(false);
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<LoginCodeBean> mCall = mRestService.login_code(postBean.getAccount());
        mCall.enqueue(new Callback<LoginCodeBean>() {
            @Override
            public void onResponse(Response<LoginCodeBean> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ToastManager.getInstance(mContext).show("验证码已发送，请注意查收");
                    // With the view already destroyed no countdown is started, since its ticks
                    // would only update a detached button.
                    if (getView() != null) {
                        startCountDown();
                    }
                } else {
                    // Hands the error body to ErrorParseHelper and re-enables the button so the
                    // user can ask again.
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                    btGetCode.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e("login_code " + throwable.getLocalizedMessage());
                ToastManager.getInstance(mContext).show("验证码发送失败，请稍后重试");
                btGetCode.setEnabled(true);
            }
        });
    }

    private void startCountDown() {
        // Ticks once a second for 60 s; integer division turns e.g. 59,999 ms left into
        // "重新获取(59s)", and onFinish restores the label and the button.
        countDownTimer = new CountDownTimer(CODE_INTERVAL, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btGetCode.setText("重新获取(" + (millisUntilFinished / 1000) + "s)");
            }

            @Override
            public void onFinish() {
                btGetCode.setText("获取验证码");
                btGetCode.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * 带验证码重新登录，参数与 UserManager 的登录请求相同
     */
    private void loginWithCode(String code) {
        // Disabled and relabelled until the reply arrives; resetSure undoes both on every failure
        // path.
        btSure.setEnabled(false);
        btSure.setText("验证中...");
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        // With no push registration ID, the login without a push token below is used instead.
        String pushToken = JPushInterface.getRegistrationID(mContext);
        // The stored EquipmentID is read after SharedPrefData is initialised with "DeviceID", and
        // is sent as the JSON of a LoginPostYmInfoEntity.
        SharedPrefData.init(mContext, "DeviceID");
        LoginPostYmInfoEntity infoEntity = new LoginPostYmInfoEntity();
        infoEntity.setImei(SharedPrefData.getString("EquipmentID", ""));
        String terminalCode = new Gson().toJson(infoEntity);
        String clientType = AppUtil.getClientType(mContext).value() + "";
        Call<LoginResp> mCall;
        if (!TextUtils.isEmpty(pushToken)) {
            mCall = mRestService.login_new(clientType, postBean.getAccount(), postBean.getMd5TmpPwd(), code,
                    pushToken, terminalCode, "ANDROID");
        } else {
            mCall = mRestService.login(clientType, postBean.getAccount(), postBean.getMd5TmpPwd(), code,
                    terminalCode, "ANDROID");
        }
        mCall.enqueue(new Callback<LoginResp>() {
            @Override
            public void onResponse(Response<LoginResp> response, Retrofit retrofit) {
                // The body is used only for a successful HTTP reply; Boolean.TRUE.equals treats a
                // missing needChechCode flag as "no code needed".
                LoginResp mLoginResp = response.isSuccess() ? response.body() : null;
                if (mLoginResp == null || Boolean.TRUE.equals(mLoginResp.getNeedChechCode())) {
                    // An HTTP error goes through ErrorParseHelper, while a successful reply that
                    // still asks for a code means the entered code was rejected.
                    if (!response.isSuccess()) {
                        ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                    } else {
                        ToastManager.getInstance(mContext).show("验证码错误，请重新输入");
                    }
                    resetSure();
                    return;
                }
                // Connects the chat controller with the returned sfm and caches the reply under
                // LoginResp's class name before UserManager takes over.
                Controller.getInstance().connect(mLoginResp.getSfm(), mContext);
                AppUtil.saveObject(mContext, mLoginResp, LoginResp.class.getName());
                // The host is read before the dismissal, after which the fragment may no longer
                // have an activity.
                Activity host = getActivity();
                dismissAllowingStateLoss();
                UserManager mUserManager = UserManager.getInstance(mContext);
                // The host is notified of the login result only if it implements
                // LoginStateListener.
                if (host instanceof UserManager.LoginStateListener) {
                    mUserManager.addLoginStateListener((UserManager.LoginStateListener) host, host);
                }
                // 用刚缓存的登录结果完成登录(聊天、用户信息、学校信息等)并通知登录页
                mUserManager.loginByToken();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network failure keeps the dialog open with "确定" usable again.
                LogUtils.e("login with code " + throwable.getLocalizedMessage());
                ToastManager.getInstance(mContext).show("登录失败，请检查网络");
                resetSure();
            }
        });
    }

    private void resetSure() {
        // btSure is null only before onCreateView has run.
        if (btSure != null) {
            btSure.setEnabled(true);
            btSure.setText("确定");
        }
    }

    /**
     * 显示前调用：登录账号、明文密码及其MD5
     */
    public void setDialogInfo(MessageAuthDialogPostBean postInfo) {
        // A null argument is ignored, so any info set earlier is kept.
        if (postInfo != null) {
            this.postBean = postInfo;
        }
    }
}
