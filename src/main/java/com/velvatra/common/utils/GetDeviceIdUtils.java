package com.velvatra.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A device id that outlives the app's own data: kept in a file in the eZedu folder on the SD
 * card, next to the copy the welcome screen keeps in preferences.
 */
public class GetDeviceIdUtils {

    private static final String FILE_NAME = ".deviceid";

    private static GetDeviceIdUtils mInstance;

    private GetDeviceIdUtils() {
    }

    public static synchronized GetDeviceIdUtils getInstance() {
        if (mInstance == null) {
            mInstance = new GetDeviceIdUtils();
        }
        return mInstance;
    }

    private File getIdFile() {
        return new File(FileUtil.getEzEduPath(), FILE_NAME);
    }

    /**
     * The id saved in the file, or "" when there is none.
     */
    public String readDeviceID(Context context) {
        File file = getIdFile();
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n == -1) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            LogUtils.e("GetDeviceIdUtils", "读取设备号失败：" + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    public void saveDeviceID(String deviceId, Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(getIdFile());
            out.write(deviceId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e("GetDeviceIdUtils", "保存设备号失败：" + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * Makes a new id, the MD5 of ANDROID_ID and the hardware (a random UUID stands in for a
     * missing ANDROID_ID), and saves it to the file.
     */
    public String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            androidId = UUID.randomUUID().toString();
        }
        String deviceId = MD5.md5(androidId + Build.BRAND + Build.MODEL + Build.MANUFACTURER + Build.HARDWARE);
        saveDeviceID(deviceId, context);
        return deviceId;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
