/*
 * Shows the crash dialog layout, and 2000 ms later on the main thread finishes itself, shows a
 * toast and calls System.exit(0), which ends the whole process; nothing in this class cancels that
 * timer.
 */
package com.velvatra.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

public class CrashDialogActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_crash_hitdialog);
        Handler handler=new  Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CrashDialogActivity.this.finish();
                ToastManager.getInstance(getApplicationContext()).show("程序退出");
                System.exit(0);
            }
        }, 2000);

    }
}
