/*
 * Keeps one app-wide helper that shows an AlertDialog around a caller-supplied view, then lets
 * callers fill in and wire up its child views by id. getInstance swaps in the given Context on
 * every call, so dialogs are built on whichever context was passed last. Each show variant
 * replaces the tracked dialog and root view. findViewById, setText, setTexts and
 * setOnClickListener then act on that root through a view cache, and dismissDialog releases it.
 * Dialogs are shown and dismissed only when the context is a live Activity.
 */
package com.velvatra.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.common.base.BaseApplication;
import com.zenvotra.veducloud.R;

public class DialogUtil {

    private static DialogUtil instance;

    private DialogUtil(Context context) {
        this.mContext = context;
    }

    private Context mContext;
    private AlertDialog mAlertDialog;
    private View mRootView;
    /**
     * Views found under mRootView, keyed by resource id; cleared whenever the root view changes.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    /**
     * 单例Dialog
     */
    public static DialogUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (DialogUtil.class) {
                if (instance == null) {
                    instance = new DialogUtil(context);
                }
            }
        }
        instance.mContext = context;
        return instance;
    }

    public DialogUtil showDialog(View view) {
        // The previous dialog is only dropped, not dismissed; if it is still showing,
        // dismissDialog can no longer reach it.
        mAlertDialog = null;
        mRootView = null;
        mViews.clear();
        mRootView = view;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.custom_dialog);
        builder.setCancelable(true);
        // setContentView below swaps the caller's view in for this EditText once the dialog
        // exists.
        builder.setView(new EditText(mContext));
        mAlertDialog = builder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
// 设置大小
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        // Width comes from AppUtil.getScreenWidth; height keeps the window's default.
        lp.width = AppUtil.getScreenWidth(mContext);
        mAlertDialog.getWindow().setAttributes(lp);

        if (isValidContext(mContext)) {
            try {
                if (mAlertDialog != null && !mAlertDialog.isShowing()) {
                    mAlertDialog.show();
                }
            } catch (Exception e) {
                LogUtils.i("token 弹窗异常捕获...," + e.toString());
            }
        }
        // The content view is set even when the dialog was not shown, so chained setters still
        // work on a hidden dialog.
        mAlertDialog.setContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public DialogUtil showDialogToken(View view) {
        mAlertDialog = null;
        mRootView = null;
        mViews.clear();
        mRootView = view;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.custom_dialog);
        // Unlike showDialog, back cannot cancel this dialog.
        builder.setCancelable(false);
        builder.setView(new EditText(mContext));
        mAlertDialog = builder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
// 设置大小
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        lp.width = AppUtil.getScreenWidth(mContext);
        mAlertDialog.getWindow().setAttributes(lp);

        if (isValidContext(mContext)) {
            try {
                if (mAlertDialog != null && !mAlertDialog.isShowing()) {
                    if (mContext instanceof Activity) {
                        Activity activity = (Activity) mContext;
                        LogUtils.i("当前app的跳转值：" + BaseApplication.getsInstance().getActFlag() + ",上下文转换值：" + activity.toString() + ",token弹窗标识为：" + BaseApplication.getsInstance().getTokenOpNum());
                        // The dialog shows only when the Activity's toString contains getActFlag()
                        // and the token counter is 0. The counter is raised after showing, so
                        // later calls build the dialog but keep it hidden until the counter is
                        // back at 0.
                        if (activity.toString().indexOf(BaseApplication.getsInstance().getActFlag()) != -1) {
                            if (BaseApplication.getsInstance().getTokenOpNum() == 0) {
                                mAlertDialog.show();
                                LogUtils.i("token弹窗标识为0：执行弹窗显示");
                                BaseApplication.getsInstance().setTokenOpNum(BaseApplication.getsInstance().getTokenOpNum() + 1);
                                LogUtils.i("token弹窗标识为" + BaseApplication.getsInstance().getTokenOpNum());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.i("token 弹窗异常捕获...," + e.toString());
            }
        }
        mAlertDialog.setContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }


    /**
     * Only a live Activity counts; a destroyed or finishing Activity, or any non-Activity Context
     * such as an Application, gives false.
     */
    private boolean isValidContext(Context mContext) {
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity != null) {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    Log.i("hellowithinfo:", "Activity is invalid. " + "isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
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

    public DialogUtil showDialogNew(View view) {
        // Unlike the other variants this first dismisses the tracked dialog, though only while the
        // context is a live Activity.
        dismissDialog();
        mRootView = view;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.custom_dialog);
        builder.setCancelable(false);
        builder.setView(new EditText(mContext));
        mAlertDialog = builder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
// 设置大小
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        lp.width = AppUtil.getScreenWidth(mContext);
        mAlertDialog.getWindow().setAttributes(lp);
        if (isValidContext(mContext)) {
            mAlertDialog.show();
        }
        mAlertDialog.setContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // KEYCODE_SEARCH only closes the dialog. Any other key, including back, also exits
                // the app. Returning true consumes every key.
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    mAlertDialog.dismiss();
                }else {
                    // 其他按键关闭弹窗并退出应用
                    mAlertDialog.dismiss();

                    AppUtil.exitApplication(mContext);
                }
                return true;

            }
        });
        return this;
    }

    public DialogUtil dismissDialog() {
        // When the context is not a live Activity nothing is dismissed and the fields are kept.
        if (mAlertDialog != null && mContext != null){
            if (isValidContext(mContext)) {
                mAlertDialog.dismiss();
                mAlertDialog.cancel();
                mAlertDialog = null;
                mRootView = null;
                mViews.clear();
            }
        }
        return this;
    }


    public <T extends View> T findViewById(int id) {
        return retrieveView(id);
    }

    @SuppressWarnings({"unchecked"})
    private <T extends View> T retrieveView(int id) {
        // A cache miss searches mRootView, so a show method must have run first or this throws
        // NullPointerException. A missing id stores null and is searched again next time.
        View v = mViews.get(id);
        if (v == null) {
            v = mRootView.findViewById(id);
            mViews.put(id, v);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment.
        return (T) v;
    }

    public DialogUtil setText(int id, String text) {
        TextView v = retrieveView(id);
        v.setText(text);
        return this;
    }

    public DialogUtil setTexts(int[] ids, String[] texts) {
        // ids and texts are paired by index; texts must be at least as long as ids.
        for (int i = 0; i < ids.length; i++) {
            TextView v = retrieveView(ids[i]);
            v.setText(texts[i]);
        }
        return this;
    }

    public DialogUtil setOnClickListener(int id, View.OnClickListener listener) {
        View v = retrieveView(id);
        v.setOnClickListener(listener);
        return this;
    }

}
