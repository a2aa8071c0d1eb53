/*
 * Offers an app update to the user and, on confirmation, starts UpdateVersionService with the
 * download URL, the target file name (the version name) and the FileProvider authority. Two front
 * ends do the same job: a custom dialog through DialogUtil and a FunctionShowPopupWindow. Both
 * first delete an older file of the same name in the received-files directory, provided its path
 * stays inside that directory. The class also holds the reflective status-bar collapse that the
 * service calls after a download ends.
 */
package com.velvatra.common.utils.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvatra.common.utils.DialogUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.FunctionShowPopupWindow;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.zenvotra.veducloud.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class UpdateVersionUtil {
    /**
     * Application context, set only by showPopupWindows and read only by isApkCanInstall.
     */
    private static Context mContext;

    /**
     * 创建一个告知用户更新下载的Dialog
     */
    public static void showDialog(Context context, VersionInfo versionInfo, boolean mustUpdate, String appTypeID) {
        View view = View.inflate(context, R.layout.layout_update_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(context);
        final String receivedDir = FileUtil.getReceivedFileDir(context);
        // The file name is the version name, the same appName the service writes to, so deleting
        // this file clears an earlier copy before the new download.
        final File file = new File(receivedDir, versionInfo.getVersionName());
        // Computed once when the dialog is built; both click handlers delete the file only when
        // this holds.
        final boolean fileInDir = isInsideDir(receivedDir, file);
        TextView tv = view.findViewById(R.id.dialog_update_content);
        Button button = view.findViewById(R.id.dialog_update_cancel);
        View line = view.findViewById(R.id.view_line);
        tv.setText(versionInfo.getVersionDesc());
        if (mustUpdate) {//强制更新时隐藏"取消更新"按钮
            button.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            mDialogUtil.showDialogNew(view)
                    .setOnClickListener(R.id.dialog_update_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialogUtil.dismissDialog();
                        }
                    })
                    .setOnClickListener(R.id.dialog_update_ensure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting first makes the service download a fresh file rather than
                            // find an existing one at updateFile.
                            if (fileInDir && file.exists()) {
                                file.delete();
                            }
                            Intent i = new Intent(context, UpdateVersionService.class);
                            //i的作用是讲Url传递到Service中去
                            i.putExtra("downloadUrl", versionInfo.getDownloadUrl());
                            // These extra keys must match the ones read in
                            // UpdateVersionService.onStartCommand.
                            i.putExtra("appName", versionInfo.getVersionName());
                            i.putExtra("appTypeID", appTypeID);
                            context.startService(i);
                            mDialogUtil.dismissDialog();
                        }
                    });
        } else {
            mDialogUtil.showDialog(view)
                    .setOnClickListener(R.id.dialog_update_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialogUtil.dismissDialog();
                        }
                    })
                    .setOnClickListener(R.id.dialog_update_ensure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fileInDir && file.exists()) {
                                file.delete();
                            }
                            Intent i = new Intent(context, UpdateVersionService.class);
                            i.putExtra("downloadUrl", versionInfo.getDownloadUrl());
                            i.putExtra("appName", versionInfo.getVersionName());
                            i.putExtra("appTypeID", appTypeID);
                            context.startService(i);
                            mDialogUtil.dismissDialog();
                        }
                    });
        }
    }

    /**
     * 判断apk是否可以通过系统安装
     */
    private static boolean isApkCanInstall(File mFile) {
        // Returns true when the package manager can parse the archive at mFile; a null result or
        // any exception counts as not installable. It depends on mContext, which only
        // showPopupWindows sets.
        PackageInfo info;
        try {
            PackageManager pm = mContext.getPackageManager();
            info = pm.getPackageArchiveInfo(mFile.getAbsolutePath(),
                    PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }
        return info != null;
    }

    /**
     * 创建一个弹出框。功能和创建Dialog是一样的
     */
    public static void showPopupWindows(Context context, VersionInfo versionInfo, boolean mustUpdate, String appTypeID) {
        final String fileName = versionInfo.getVersionName();
        final String receivedDir = FileUtil.getReceivedFileDir(context);
        final File file = new File(receivedDir, fileName);//这样讲，就将apk创建在创建的文件夹中去了
        // The application context, not the activity, is kept in the static field used by
        // isApkCanInstall.
        mContext = context.getApplicationContext();
        FunctionShowPopupWindow mPopupWindow = new FunctionShowPopupWindow(context) {
            @Override
            public void chooseTwo() {
                // Runs after the base class's own handling of the second button, labelled here as
                // the start-now button.
                super.chooseTwo();
                // Both branches start the service with the same extras. An existing file is
                // deleted first, but only when its canonical path stays inside receivedDir.
                if (file.exists()) {
                    if (isInsideDir(receivedDir, file)) {
                        file.delete();
                    }
                    Intent i = new Intent(context, UpdateVersionService.class);
                    i.putExtra("downloadUrl", versionInfo.getDownloadUrl());
                    i.putExtra("appName", fileName);
                    i.putExtra("appTypeID", appTypeID);
                    context.startService(i);
                } else {
                    Intent i = new Intent(context, UpdateVersionService.class);
                    i.putExtra("downloadUrl", versionInfo.getDownloadUrl());
                    i.putExtra("appName", fileName);
                    i.putExtra("appTypeID", appTypeID);
                    context.startService(i);
                }
            }
        };
        if (mustUpdate) {
            mPopupWindow.setBtnOneVisible();
        }
        mPopupWindow.setTitle("发现新版本");
        // Non-empty HTML takes precedence over the plain description. It is parsed with
        // Html.fromHtml and concatenated into a String, so styling spans are dropped and only the
        // text remains.
        if (versionInfo.getHtml() != null && !versionInfo.getHtml().equals("")) {// 加了判断versionInfo.getHtml()，才显示html
            mPopupWindow.setContent("" + Html.fromHtml(versionInfo.getHtml()));
            LogUtils.i("html的长度为：" + versionInfo.getHtml().length());
            // The length counted is that of the raw HTML, tags included. At 200 characters or
            // more, the content area gets a fixed height of 280dp converted to pixels.
            if (versionInfo.getHtml().length() >= 200) {
                mPopupWindow.setDialog_update_content_scl_height(UIUtil.dip2px(context, 280.0F));
            }
        } else {
            mPopupWindow.setContent(versionInfo.getVersionDesc());
        }
        mPopupWindow.setBtn1("稍后再说");
        mPopupWindow.setBtn2("现在就去");
        // context must be an Activity, because the popup is anchored to its window's decor view.
        mPopupWindow.show(((Activity) context).getWindow().getDecorView());
    }

    /**
     * Same canonical-path containment check as in UpdateVersionService: true only when the file
     * resolves under dir, and false on IOException.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Collapses the notification shade by calling the statusbar system service through reflection.
     * API 16 and below use a method named collapse, later versions use collapsePanels. Any failure
     * is printed and ignored.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
}
