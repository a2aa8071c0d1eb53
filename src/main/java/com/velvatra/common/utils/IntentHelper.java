package com.velvatra.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.velvatra.common.base.BaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Intents that open a local file in another app.
 */
public class IntentHelper {

    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/x-rar-compressed");
    }

    private IntentHelper() {
    }

    /**
     * The MIME type of a file name by its extension; null when it is unknown.
     */
    static String getMimeType(String fileName) {
        if (fileName == null) {
            return null;
        }
        int point = fileName.lastIndexOf('.');
        if (point == -1 || point == fileName.length() - 1) {
            return null;
        }
        String extension = fileName.substring(point + 1).toLowerCase(Locale.getDefault());
        String type = MIME_TYPES.get(extension);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * A content:// URI through the app's FileProvider (authority BaseApplication.appId) from
     * Android 7 on, a file:// URI before.
     */
    static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null) {
            BaseApplication app = BaseApplication.getsInstance();
            String authority = app != null ? app.getAppId() : null;
            if (!TextUtils.isEmpty(authority)) {
                try {
                    return FileProvider.getUriForFile(context, authority, file);
                } catch (IllegalArgumentException e) {
                    LogUtils.e("IntentHelper", "文件不在FileProvider的路径内：" + file);
                }
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * An intent that views the file with an app for its type; null when the type is unknown.
     */
    public static Intent openFile(Context context, File file) {
        String type = getMimeType(file.getName());
        if (type == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getUriForFile(context, file), type);
        return intent;
    }

    /**
     * An intent that installs the APK at filePath.
     */
    public static Intent getApkFileIntent(String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getUriForFile(BaseApplication.getsInstance(), file),
                "application/vnd.android.package-archive");
        return intent;
    }
}
