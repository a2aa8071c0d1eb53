package com.velvatra.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.Settings;

/**
 * Checks that the camera can be opened (some systems refuse it without saying so) and explains a
 * missing permission.
 */
public class CameraCheckUseable {

    private CameraCheckUseable() {
    }

    /**
     * Opens and releases the camera; false when that fails.
     */
    @SuppressWarnings("deprecation")
    public static boolean cameraIsCanUse() {
        boolean canUse = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (camera != null) {
            try {
                camera.release();
            } catch (Exception e) {
            }
        }
        return canUse;
    }

    /**
     * Tells the user the permission (e.g. "相机") is missing and offers the app's settings page.
     */
    public static void showMissingPermissionDialog(final Activity activity, String permissionName) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("当前应用缺少" + permissionName + "权限。\n请点击\"设置\"-\"权限管理\"-打开所需权限。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
