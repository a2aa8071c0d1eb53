package com.velvatra.common.crash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.velvatra.common.base.CrashDialogActivity;
import com.velvatra.common.crash.log.CrashListener;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions: writes the report (stack trace and device details) to a file in
 * the crash folder, hands it to sendReport, and closes the app through CrashDialogActivity.
 * Install it with Thread.setDefaultUncaughtExceptionHandler, and call sendSavedReports at start.
 */
public abstract class AbstractCrashHandler implements Thread.UncaughtExceptionHandler, CrashListener {

    private static final String TAG = "CrashHandler";

    private final Context mAppContext;

    public AbstractCrashHandler(Context context) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sends one report. The file holds the report and device details; it may be deleted once the
     * report is delivered.
     */
    protected abstract void sendReport(String crashReport, String crashDeviceInfo, File file);

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e(TAG, "未捕获的异常：" + getStackTrace(ex));
        try {
            File file = saveReport(ex);
            // A crash on the main thread ends the process at once, before an upload could go out
            // (a queued one would stay marked as running and block the file later): its file
            // waits for sendSavedReports at the next start.
            if (file != null && thread != Looper.getMainLooper().getThread()) {
                sendFile(file);
            }
        } catch (Throwable t) {
            LogUtils.e(TAG, "保存崩溃日志失败：" + t);
        }
        closeApp(thread, ex);
    }

    /**
     * Sends the reports left in the crash folder: those of main-thread crashes and those not
     * delivered before. sendReport deletes each one the server took.
     */
    public void sendSavedReports() {
        File[] files = new File(FileUtil.getEzEduChildCrashLogPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                sendFile(file);
            }
        }
    }

    private File saveReport(Throwable ex) throws IOException {
        File dir = new File(FileUtil.getEzEduChildCrashLogPath());
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(dir, "crash_" + time + "_" + System.currentTimeMillis() % 1000 + ".log");
        OutputStream out = new FileOutputStream(file);
        try {
            String content = collectCrashDeviceInfo() + "\n" + getStackTrace(ex);
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return file;
    }

    private static String getStackTrace(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    @Override
    public void sendFile(File file) {
        String report = "";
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
            report = new String(buffer, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e(TAG, "读取崩溃日志失败：" + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        sendReport(report, collectCrashDeviceInfo(), file);
    }

    /**
     * Shows CrashDialogActivity, which says goodbye and ends the process. When the main thread
     * itself died, this process can no longer show anything, so it is ended here and the system
     * starts the dialog in a new one.
     */
    @Override
    public void closeApp(Thread thread, Throwable ex) {
        try {
            Intent intent = new Intent(mAppContext, CrashDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mAppContext.startActivity(intent);
        } catch (Throwable t) {
            LogUtils.e(TAG, "无法显示崩溃提示：" + t);
        }
        if (thread == Looper.getMainLooper().getThread()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    @Override
    public String collectCrashDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        try {
            PackageManager pm = mAppContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mAppContext.getPackageName(), 0);
            sb.append("versionName=").append(pi.versionName).append('\n');
            sb.append("versionCode=").append(pi.versionCode).append('\n');
        } catch (Exception e) {
            LogUtils.e(TAG, "读取版本信息失败：" + e.getMessage());
        }
        sb.append("brand=").append(Build.BRAND).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
        sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
        sb.append("release=").append(Build.VERSION.RELEASE).append('\n');
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())).append('\n');
        return sb.toString();
    }
}
