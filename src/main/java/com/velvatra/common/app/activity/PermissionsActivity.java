/*
 * Runs a permission request as its own screen: a caller starts it with the static
 * startActivityForResult, and the result code goes back to that caller. Each onResume with
 * isRequireCheck set checks the permissions passed in the intent again. It then either asks the
 * system for them or finishes at once with PERMISSIONS_GRANTED. A refusal clears the flag, so the
 * onResume that follows the system prompt skips the check while the help dialog is up, and sets
 * the flag again. Opening the settings page sets it too, so coming back checks once more.
 */
package com.velvatra.common.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.velvatra.commonlib.applib.imageselector.zone.utils.PermissionsChecker;

/**
 * Asks for the permissions its caller lacks and answers with PERMISSIONS_GRANTED (0) when all are
 * granted, or PERMISSIONS_DENIED (1) when the user leaves without granting them. After a refusal
 * a dialog offers the app's system settings page.
 */
public class PermissionsActivity extends Activity {

    public static final int PERMISSIONS_GRANTED = 0; // 权限授权
    public static final int PERMISSIONS_DENIED = 1; // 权限拒绝

    /**
     * Only a result under this code can count as granted in onRequestPermissionsResult; a result
     * under any other code goes to the refusal dialog.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.velvatra.common.permission.extra_permission";
    private static final String PACKAGE_URL_SCHEME = "package:";

    private PermissionsChecker mChecker;
    // false while the refusal dialog or the settings page is open, so onResume does not ask again
    private boolean isRequireCheck;

    /**
     * This is the one supported launch: it puts the permissions into the intent that onCreate
     * insists on, and the caller reads the answer in its onActivityResult under requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started any other way, there would be nothing to check, so it fails at once with a
        // RuntimeException.
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("PermissionsActivity需要使用静态startActivityForResult方法启动!");
        }
        mChecker = new PermissionsChecker(this);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            // The whole array is requested again, including any permissions already granted.
            if (mChecker.lacksPermissions(permissions)) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            } else {
                allPermissionsGranted();
            }
        } else {
            // Skips the check once, for the resume that follows the system prompt after a refusal,
            // and re-arms it for the next resume.
            isRequireCheck = true;
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty array, as when the request is interrupted, counts as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(PERMISSIONS_DENIED);
                finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        // Neither back nor an outside touch closes the dialog, so the user has to pick 退出, which
        // finishes with PERMISSIONS_DENIED, or 设置.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Back from the settings page, onResume checks the permissions again.
     */
    private void startAppSettings() {
        isRequireCheck = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI built from the running app's own package name selects this app's
        // details page, where permissions can be granted by hand.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }
}
