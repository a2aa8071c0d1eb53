/*
 * Turns the back key into a double-press exit. The first press shows a hint toast and opens a
 * two-second window. A second press inside that window records the keep-alive value and finishes
 * the activity. The activity must forward its onKeyDown calls here, and isOnKeyBacking is the
 * state shared between onKeyDown and the delayed runnable that closes the window.
 */
package com.velvatra.common.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velvatra.common.app.AppBuildConfig;
import com.velvatra.common.base.BaseApplication;
import com.velvatra.commonlib.applib.hintshow.Toasty;

public class DoubleClickExitHelper {
    private final Activity mActivity;
    private Handler mHandler;
    private boolean isOnKeyBacking;
    private Toast mBackToast;
    private AppBuildConfig appBuildConfig;
    /**
     * Runs 2000 ms after the first press to close the window and hide the toast, so a later press
     * starts over with a new hint.
     */
    private Runnable onBackTimeRunnable = new Runnable() {

        @Override
        public void run() {
            isOnKeyBacking = false;
            if (mBackToast != null) mBackToast.cancel();
        }
    };

    public DoubleClickExitHelper(Activity activity) {
        this.mActivity = activity;
        mHandler = new Handler(Looper.getMainLooper());
        appBuildConfig=new AppBuildConfig(activity);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isOnKeyBacking) {
                    // On a second press within the window the pending reset is removed, so it
                    // cannot fire after the activity finishes.
                    mHandler.removeCallbacks(onBackTimeRunnable);
                    if (mBackToast != null) mBackToast.cancel();
                    /*双击退出时记录当前的包活值*/
                    if (appBuildConfig.getBuildConfigAppType().equals("教师")) {//教师端
                        LogUtils.i("教师端：当前的包活值为，" + BaseApplication.getsInstance().isSchoolIsLive());
                        appBuildConfig.setBuildConfigAppTBackEexit(BaseApplication.getsInstance().isSchoolIsLive());
                    } else {//学生端
                        LogUtils.i("学生端：当前的包活值为，" + BaseApplication.getsInstance().isStudentIsLive());
                        appBuildConfig.setBuildConfigAppSBackEexit(BaseApplication.getsInstance().isStudentIsLive());
                    }
                    mActivity.finish();
                    handled = true;
                } else {
                    isOnKeyBacking = true;
                    if (mBackToast == null) {
                        // Built once on the first press and reused for every later first press.
                        mBackToast = Toasty.info(mActivity, "再按一次返回键退出应用");
                    }
                    mBackToast.show();
                    mHandler.postDelayed(onBackTimeRunnable, 2000);
                    handled = true;
                }
        }

        // True for either back press and false for every other key code, so the caller can return
        // this from its own onKeyDown.
        return handled;
    }
}
