/*
 * Turns an HTTP error body into user feedback. Both public methods read the body into an
 * ErrorResp. Code 40240001 leads to the token-expired dialog, and any other result becomes a
 * message that parseErrorMsg toasts and parseErrorMsg1 returns. The dialog path reads and updates
 * the token popup count (TokenOpNum) and the activity flag (ActFlag) held on the BaseApplication
 * singleton, so whether a screen shows the dialog depends on that shared state.
 */
package com.velvatra.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.velvatra.common.app.AppBuildConfig;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseApplication;
import com.velvatra.common.bean.ErroRespEntity;
import com.velvatra.common.http.model.ErrorResp;
import com.zenvotra.veducloud.R;
import com.squareup.okhttp.ResponseBody;

public class ErrorParseHelper {


    /**
     * Reads the whole body as a string, which consumes it, so the caller must not have read it
     * before. A null body gives null, and any exception while reading or parsing is printed and
     * also gives null.
     */
    private static ErrorResp parseErrorBody(ResponseBody mErrorBody) {
        if (mErrorBody != null) {
            try {
                String errorJson = mErrorBody.string();
                LogUtils.i("http异常信息：" + errorJson);
                return ErrorResp.fromJson(errorJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static ErrorResp parseErrorBody2(Context mContext, ResponseBody mErrorBody) {
        if (mErrorBody != null) {
            try {
                String errorJson = mErrorBody.string();
                LogUtils.i("http异常信息：" + errorJson);
                // Only text containing "{" is parsed into ErroRespEntity, whose message is toasted
                // when it reports failure. The same text is then parsed again into ErrorResp for
                // the return value.
                if (errorJson.indexOf("{") != -1) {
                    ErroRespEntity erroRespEntity = ErroRespEntity.fromJson(errorJson);
                    //Toast提示消息
                    if (!erroRespEntity.isSuccess()) {
                        ToastManager.getInstance(mContext).show(erroRespEntity.getMsg());
                    }
                }

                return ErrorResp.fromJson(errorJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static void parseErrorMsg(Context mContext, ResponseBody mErrorBody) {
        ErrorResp mErrorResp = parseErrorBody2(mContext, mErrorBody);
        // The token path is taken only when the context is an Activity whose toString contains
        // ActFlag. A count of 0 shows the dialog and leaves the count unchanged; any other count
        // is incremented and no dialog is shown.
        if (mErrorResp != null && 40240001 == mErrorResp.getCode()) {
            {
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    LogUtils.i("当前app的跳转值：" + BaseApplication.getsInstance().getActFlag() + ",上下文转换值：" + activity.toString() + ",token弹窗标识为：" + BaseApplication.getsInstance().getTokenOpNum());
                    if (activity.toString().indexOf(BaseApplication.getsInstance().getActFlag()) != -1) {
                        if (BaseApplication.getsInstance().getTokenOpNum() == 0) {
                            showValidTokenDialog(mContext);
                        } else {
                            BaseApplication.getsInstance().setTokenOpNum(BaseApplication.getsInstance().getTokenOpNum() + 1);
                            LogUtils.i("token弹窗标识为：" + BaseApplication.getsInstance().getTokenOpNum() + "，不执行弹窗显示");
                        }
                    }
                }

            }
        } else {
            // The fallback text works as a marker: when the parse failed or the server message is
            // empty, toast stays at "请求失败" and nothing is shown.
            String toast = "请求失败";
            if (mErrorResp != null && !TextUtils.isEmpty(mErrorResp.getErrorMsg())) {
                toast = mErrorResp.getErrorMsg();
            }
            if (!"请求失败".equals(toast)) {
                ToastManager.getInstance(mContext).show(toast);
            }
        }
    }

    /**
     * Makes the same decision as parseErrorMsg but without any toast. It returns the server
     * message, or "请求失败" when none is available, and an empty string on the token path.
     */
    public static String parseErrorMsg1(Context mContext, ResponseBody mErrorBody) {
        ErrorResp mErrorResp = parseErrorBody(mErrorBody);
        if (mErrorResp != null && 40240001 == mErrorResp.getCode()) {
            {

                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    LogUtils.i("当前app的跳转值：" + BaseApplication.getsInstance().getActFlag() + ",上下文转换值：" + activity.toString() + ",token弹窗标识为：" + BaseApplication.getsInstance().getTokenOpNum());
                    if (activity.toString().indexOf(BaseApplication.getsInstance().getActFlag()) != -1) {
                        if (BaseApplication.getsInstance().getTokenOpNum() == 0) {
                            showValidTokenDialog(mContext);
                        } else {
                            BaseApplication.getsInstance().setTokenOpNum(BaseApplication.getsInstance().getTokenOpNum() + 1);
                            LogUtils.i("token弹窗标识为：" + BaseApplication.getsInstance().getTokenOpNum() + "，不执行弹窗显示");
                        }
                    }

                }

            }
        } else {
            String toast = "请求失败";
            if (mErrorResp != null && !TextUtils.isEmpty(mErrorResp.getErrorMsg())) {
                toast = mErrorResp.getErrorMsg();
            }
            return toast;
        }
        return "";
    }

    //token过期弹窗
    private static void showValidTokenDialog(Context mContext) {

        try {
            // Skipped unless the context is a live Activity. Any exception while building or
            // showing the dialog is logged and swallowed, so callers never see it.
            if (isValidContext(mContext)) {
                /*包状态对应的app类型*/
                AppBuildConfig appBuildConfig = new AppBuildConfig(mContext);

                View contentview = View.inflate(mContext, R.layout.layout_token_valid_dialog, null);
                TextView descView = (TextView) contentview.findViewById(R.id.dialog_valid_token_desc);
                // Teacher builds get blue text and a blue confirm button; every other app type
                // gets the green student styling.
                if (appBuildConfig.getBuildConfigAppType().equals("教师")) {
                    descView.setTextColor(ContextCompat.getColor(mContext, R.color.text_blue));
                    View ensure = contentview.findViewById(R.id.dialog_valid_token_ensure);
                    ensure.setBackgroundResource(R.drawable.common_item_corners_click_blue_selector);
                } else {
                    descView.setTextColor(ContextCompat.getColor(mContext, R.color.text_green));
                    View ensure = contentview.findViewById(R.id.dialog_valid_token_ensure);
                    ensure.setBackgroundResource(R.drawable.common_item_corners_click_g_student_selector);
                }

                final DialogUtil mDialogUtil = DialogUtil.getInstance(mContext);
                mDialogUtil.showDialogToken(contentview).setOnClickListener(R.id.dialog_valid_token_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm dismisses the dialog first, then logs the user out through
                        // UserManager.
                        mDialogUtil.dismissDialog();
                        //调用退出方法
                        UserManager.getInstance(mContext).logout();
                    }
                });


            }
        } catch (Exception e) {
            LogUtils.i("token 弹窗异常捕获...," + e.toString());

        }


    }



    /**
     * API 17 is required by Activity.isDestroyed. A non-Activity context, a destroyed activity and
     * a finishing activity all yield false.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isValidContext(Context c) {
        if (c instanceof Activity) {
            Activity a = (Activity) c;
            if (a != null) {

                if (a.isDestroyed() || a.isFinishing()) {
                    Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
                    return false;
                } else {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }



}
