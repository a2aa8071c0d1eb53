package com.velvatra.common.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.velvatra.common.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * The app's folders (eZedu on the SD card), file types by extension, sizes and cache clearing.
 */
public class FileUtil {

    private static final String EZEDU_DIR = "eZedu";
    private static final String RECEIVED_DIR = "file";
    private static final String CRASH_DIR = "crash";
    private static final String APK_DIR = "apk";

    private FileUtil() {
    }

    /**
     * Reports the progress of clearAppCache: onTasking before the work, onFinished on the main
     * thread once it is done.
     */
    public interface CacheClearListener {
        void onTasking();

        void onFinished();
    }

    // ------------------------------------------------------------------ folders

    private static File getStorageRoot() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        BaseApplication app = BaseApplication.getsInstance();
        if (app != null) {
            return app.getFilesDir();
        }
        return Environment.getExternalStorageDirectory();
    }

    private static String makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The app's folder, "<sdcard>/eZedu" (created when missing).
     */
    public static String getEzEduPath() {
        return makeDir(new File(getStorageRoot(), EZEDU_DIR));
    }

    /**
     * Crash logs, "<sdcard>/eZedu/crash".
     */
    public static String getEzEduChildCrashLogPath() {
        return makeDir(new File(getEzEduPath(), CRASH_DIR));
    }

    /**
     * Downloaded installers, "<sdcard>/eZedu/apk".
     */
    public static String getEzEduChildApkPath() {
        return makeDir(new File(getEzEduPath(), APK_DIR));
    }

    /**
     * Downloaded files, "<sdcard>/eZedu/file/", ending with "/" so that a file name can be
     * appended.
     */
    public static String getReceivedFileDir(Context context) {
        return makeDir(new File(getEzEduPath(), RECEIVED_DIR)) + File.separator;
    }

    /**
     * The public Pictures folder (the album), where saved images go.
     */
    public static String getPictureFileDir(Context context) {
        return makeDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
    }

    // ------------------------------------------------------------------ names and types

    /**
     * The file name of a path without its extension: "a/b/report.doc" gives "report".
     */
    public static String getFileNameNoFormat(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return "";
        }
        String name = filePath.substring(filePath.lastIndexOf('/') + 1);
        int point = name.lastIndexOf('.');
        return point > 0 ? name.substring(0, point) : name;
    }

    private static boolean hasExtension(String fileName, String... extensions) {
        if (fileName == null) {
            return false;
        }
        String name = fileName.toLowerCase(Locale.getDefault());
        for (String extension : extensions) {
            if (name.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImgFile(String fileName) {
        return hasExtension(fileName, "jpg", "jpeg", "png", "gif", "bmp", "webp");
    }

    public static boolean isPdfFile(String fileName) {
        return hasExtension(fileName, "pdf");
    }

    public static boolean isPptFile(String fileName) {
        return hasExtension(fileName, "ppt", "pptx");
    }

    public static boolean isWordFile(String fileName) {
        return hasExtension(fileName, "doc", "docx");
    }

    public static boolean isXlsFile(String fileName) {
        return hasExtension(fileName, "xls", "xlsx");
    }

    public static boolean isVideoFile(String fileName) {
        return hasExtension(fileName, "mp4", "3gp", "avi", "rmvb", "rm", "mkv", "mov", "flv", "wmv", "mpg", "mpeg");
    }

    public static boolean isZipFile(String fileName) {
        return hasExtension(fileName, "zip", "rar", "7z", "tar", "gz");
    }

    // ------------------------------------------------------------------ sizes

    /**
     * A byte count as text: "512B", "1.50KB", "20.00MB", "1.20GB".
     */
    public static String formatFileSize(double size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        if (size < 1024) {
            return (long) size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024 * 1024)) + "MB";
        }
        return df.format(size / (1024 * 1024 * 1024)) + "GB";
    }

    /**
     * Free bytes on the SD card; 0 when there is no card.
     */
    public static double getSDAvailableSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (double) stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Total bytes of the SD card; 0 when there is no card.
     */
    public static double getSDTotalSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (double) stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    private static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirSize(file);
            }
        }
        return size;
    }

    /**
     * Size of the app's caches (internal and external) as text, e.g. "1.20MB".
     */
    public static String getAppCacheSize(Context context) {
        long size = getDirSize(context.getCacheDir()) + getDirSize(context.getExternalCacheDir());
        return formatFileSize(size);
    }

    // ------------------------------------------------------------------ deleting

    /**
     * Deletes the folder with everything in it (or the file).
     */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        deleteContents(dir);
        dir.delete();
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    /**
     * Empties the app's caches on a background thread. listener.onTasking runs at once on the
     * calling thread, listener.onFinished on the main thread when the caches are empty.
     */
    public static void clearAppCache(Context context, final CacheClearListener listener) {
        final Context appContext = context.getApplicationContext();
        final Handler handler = new Handler(Looper.getMainLooper());
        if (listener != null) {
            listener.onTasking();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteContents(appContext.getCacheDir());
                File externalCache = appContext.getExternalCacheDir();
                if (externalCache != null) {
                    deleteContents(externalCache);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFinished();
                        }
                    }
                });
            }
        }).start();
    }

    // ------------------------------------------------------------------ assets

    /**
     * The text of an asset file (UTF-8); "" when it cannot be read.
     */
    public static String readAssest(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.e("FileUtil", "读取assets文件失败：" + fileName);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
