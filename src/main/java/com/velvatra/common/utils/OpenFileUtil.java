package com.velvatra.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public class OpenFileUtil {

    private OpenFileUtil() {
    }

    /**
     * Lets the user pick an app to open the file with; files of unknown type are offered to every
     * app. A toast says so when no app can open it.
     */
    public static void openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            ToastManager.getInstance(context).show("文件不存在");
            return;
        }
        String type = IntentHelper.getMimeType(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(IntentHelper.getUriForFile(context, file), type != null ? type : "*/*");
        Intent chooser = Intent.createChooser(intent, "选择打开方式");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            ToastManager.getInstance(context).show("没有可以打开该文件的应用");
        }
    }
}
