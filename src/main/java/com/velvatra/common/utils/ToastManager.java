/*
 * Shows short text messages through one shared instance that posts each message to a handler,
 * normally on the main looper, so show can be called from any thread. The static toast field holds
 * the toast on screen, and each new message cancels that toast before showing its own.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.velvatra.commonlib.applib.hintshow.Toasty;

public class ToastManager {
    private Context mContext;
    private static Toast toast;
    private static ToastManager instance;
    private Handler mHandler;

    private ToastManager(Context context) {
        this.mContext = context;
    }
    /**
     * 获取ToastManager的对象，仅仅保持一个对象
     */
    public static ToastManager getInstance(Context context) {
        if (null == instance) {
            synchronized (ToastManager.class) {
                // The first non-null context wins and later contexts are ignored; if the first
                // call passes null, no instance is built and null is returned.
                if (null == instance && context != null) {
                    instance = new ToastManager(context);
                    if(context.getMainLooper() != null){
                        instance.mHandler = new Handler(context.getMainLooper());
                    }  else {
                        Looper.prepare();
                        instance.mHandler = new Handler();
                    }
                }
            }
        }
        return instance;
    }
    /**
     * 显示文本内容
     */
    public void show(String toastMsg) {
        mHandler.post(new ToastRunnable(toastMsg));
    }
    /**
     * Toast的Runnable
     *
     */
    private class ToastRunnable implements Runnable {
        public String toastMsg;

        public ToastRunnable(String toastMsg) {
            this.toastMsg = toastMsg;
        }

        @Override
        public void run() {
            if (toast != null){
                toast.cancel();
                toast = null;
            }
            toastMsg = DataConvertUtils.StringIsNullConvert(this.toastMsg, "");
            // After StringIsNullConvert with an empty fallback, these two connection error texts
            // are only logged, and an empty message shows nothing.
            if (toastMsg.equals("未连接到通讯服务器") || toastMsg.equals("httpclient错误")){
                LogUtils.e("报错警告......." +  ":" + toastMsg);
            }else if(!toastMsg.equals("")) {
                toast = Toasty.info(ToastManager.this.mContext.getApplicationContext(), toastMsg);
                toast.show();
            }

        }
    }
}
