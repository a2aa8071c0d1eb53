/*
 * Downloads an update APK in a started service, shows its progress in a single notification, and
 * opens the installer when the download ends. onCreate builds the notification objects once per
 * service instance: on API 26 and above a channel, a Notification.Builder and its RemoteViews,
 * otherwise a legacy Notification with its own contentView. onStartCommand reads the URL, the file
 * name and the provider authority from the intent, checks that the target path stays inside the
 * received-files directory, posts the notification and hands the URL to DownloadManager. The
 * download callbacks then rewrite the same RemoteViews texts and progress bar and re-post under
 * notificationId, so each post replaces the previous one.
 */
package com.velvatra.common.utils.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.velvatra.common.app.AppBuildConfig;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadManager;
import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseInfo;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;
import com.zenvotra.veducloud.R;

import java.io.File;
import java.io.IOException;

public class UpdateVersionService extends Service {
    private String appName;
    private String appTypeID = "";
    private NotificationManager nm;
    /**
     * Fixed id 0 is shared by every notify call and by cancel in onDestroy, so each post replaces
     * the one before it.
     */
    private int notificationId = 0;
    /**
     * Only one of the builder pair and notification is ever set, chosen by the API 26 check in
     * onCreate; every later use repeats that check to pick the matching object.
     */
    private RemoteViews builderContentView;
    private Notification.Builder builder;
    private Notification notification;

    /**
     * Total size taken from the first onLoading call; all later percentages are computed against
     * it. Zero means it has not been captured yet.
     */
    private long initTotal = 0;
    private AppBuildConfig appBuildConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        appBuildConfig = new AppBuildConfig(this);
        // Notification channels exist from API 26 on, and the channel must be created before any
        // builder that names it posts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String mChannelId = "ezedu_nf_download_channer";
            NotificationChannel mChannel = new NotificationChannel(mChannelId, "下载专用渠道", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("这是e智教下载专用通知渠道");
            nm.createNotificationChannel(mChannel);

            builder = new Notification.Builder(this, mChannelId);
            // The app type name selects the small icon; any unknown name falls back to appicon,
            // the same icon as the first case.
            if (appBuildConfig.getBuildConfigAppTypeName().equals("e智教·教师端")) {
                builder.setSmallIcon(R.drawable.appicon);
            } else if (appBuildConfig.getBuildConfigAppTypeName().equals("职教云·教师端")) {
                builder.setSmallIcon(R.drawable.appicon_gansu_teacher);
            } else if (appBuildConfig.getBuildConfigAppTypeName().equals("e智教·学生端")) {
                builder.setSmallIcon(R.drawable.appicon_student);
            } else if (appBuildConfig.getBuildConfigAppTypeName().equals("职教云·学生端")) {
                builder.setSmallIcon(R.drawable.appicon_gansu_student);
            } else {
                builder.setSmallIcon(R.drawable.appicon);
            }
            builder.setWhen(System.currentTimeMillis());
            builder.setTicker("开始下载");
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            // Ongoing and only-alert-once let the frequent progress re-posts update silently in
            // place and keep the user from swiping the notification away during the download.
            builder.setOnlyAlertOnce(true);
            // The builder keeps a reference to this RemoteViews, so later setTextViewText calls on
            // builderContentView appear the next time builder.build() is posted.
            builderContentView = new RemoteViews(this.getPackageName(), R.layout.layout_notifycation);
            builder.setCustomContentView(builderContentView);
        } else {
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Pre-O path: fields of the legacy Notification are set directly, and this same
            // instance is re-posted on every update.
            notification = new Notification();
            if (appBuildConfig.getBuildConfigAppTypeName().equals("e智教·教师端")) {
                notification.icon = R.drawable.appicon;
            } else if (appBuildConfig.getBuildConfigAppTypeName().equals("职教云·教师端")) {
                notification.icon = R.drawable.appicon_gansu_teacher;
            } else if (appBuildConfig.getBuildConfigAppTypeName().equals("e智教·学生端")) {
                notification.icon = R.drawable.appicon_student;
            } else if (appBuildConfig.getBuildConfigAppTypeName().equals("职教云·学生端")) {
                notification.icon = R.drawable.appicon_gansu_student;
            } else {
                notification.icon = R.drawable.appicon;
            }
            notification.tickerText = "开始下载";
            notification.when = System.currentTimeMillis();
            //1. 创建一个自定义的消息布局 view.xml
            //2. 在程序代码中，使用RemoteViews的方法来定义image和text。然后将RemoteViews对象传递给Notification.
            notification.contentView = new RemoteViews(getPackageName(),
                    R.layout.layout_notifycation);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private File updateFile;

    /*当系统调用了startService()方法后，就会触发执行该方法，当然如果你单纯的涌bindService绑定服务而没有开启，该方法不会触发，多次调用startService()不会重复创建Servicce，而是多次触发该方法*/
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service without redelivering one;
        // there is nothing to download in that case.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        Bundle extras = intent.getExtras();
        String downloadUrl = extras.getString("downloadUrl");
        appName = extras.getString("appName");
        // appTypeID keeps its empty default when the extra is missing. It is later used as the
        // FileProvider authority.
        if (extras.getString("appTypeID") != null) {
            appTypeID = extras.getString("appTypeID");
        }
        String receivedDir = FileUtil.getReceivedFileDir(getBaseContext());
        updateFile = new File(receivedDir, appName);
        // appName comes from the caller and is joined to the directory, so a name such as ../x
        // could resolve outside it. Such names stop the service before any download starts.
        if (!isInsideDir(receivedDir, updateFile)) {
            LogUtils.i("===================== 文件名无效：" + appName);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Posting here shows the notification at once, before DownloadManager reports onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.notify(notificationId, builder.build());
        } else {
            nm.notify(notificationId, notification);
        }
        downLoadFile(downloadUrl);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Queues one download to updateFile's absolute path. The callback below drives the
     * notification and the install step, and it relies on appName and updateFile having been set
     * by onStartCommand.
     */
    public void downLoadFile(String url) {
        DownloadManager mDownloadManager = new DownloadManager(this.getBaseContext());
        mDownloadManager.addNewDownload(
                // 这里下载地址
                url,
                // 文件名
                appName,
                updateFile.getAbsolutePath(), // 文件保存路径
                new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> response) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builderContentView.setTextViewText(R.id.msg, "下载完成!点击安装");
                            nm.notify(notificationId, builder.build());
                        } else {
                            notification.contentView.setTextViewText(R.id.msg,
                                    "下载完成!点击安装");
                            nm.notify(notificationId, notification);
                        }
                        // stopSelf leads to onDestroy, which cancels notificationId, so the
                        // completion notification does not outlast the service; the installer
                        // activity started below is what the user sees.
                        stopSelf();// 停掉服务自身
                        UpdateVersionUtil.collapseStatusBar(UpdateVersionService.this);
                        startActivity(startInstallIntent(appTypeID, updateFile));
                        LogUtils.i("===================== 下载完成，进行安装");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i("===================== 下载失败");
                        // Exception code 0 is treated as a network failure: the notification
                        // becomes dismissible and the service stops.
                        if (error.getExceptionCode() == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                builderContentView.setTextViewText(R.id.msg, "网络异常！请检查网络设置！");
                                // Clearing ongoing lets the user swipe the error notification
                                // away.
                                builder.setOngoing(false);
                                nm.notify(notificationId, builder.build());
                            } else {
                                notification.contentView.setTextViewText(R.id.msg,
                                        "网络异常！请检查网络设置！");
                                nm.notify(notificationId, notification);
                            }
                            stopSelf();// 停掉服务自身
                        } else if (error.getExceptionCode() == 416) {
                            Intent intent = startInstallIntent(appTypeID, updateFile);
                            // Tapping the notification fires the same install intent that is
                            // started on success.
                            PendingIntent pt = PendingIntent.getActivity(UpdateVersionService.this, 0, intent, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                builderContentView.setTextViewText(R.id.msg, appName);
                                builderContentView.setTextViewText(R.id.bartext, "检测到新版本已经下载完成，点击即安装!");
                                // Hiding the progress bar and enabling auto-cancel make the entry
                                // disappear once it is tapped.
                                builderContentView.setViewVisibility(R.id.progressBar1, View.GONE);
                                builder.setAutoCancel(true);
                                builder.setContentIntent(pt);
                                nm.notify(notificationId, builder.build());
                            } else {
                                notification.contentView.setTextViewText(R.id.msg,
                                        appName);
                                notification.contentView.setTextViewText(R.id.bartext,
                                        "检测到新版本已经下载完成，点击即安装!");
                                notification.contentView.setViewVisibility(
                                        R.id.progressBar1, View.GONE);
                                notification.flags = Notification.FLAG_AUTO_CANCEL;
                                notification.contentIntent = pt;
                                nm.notify(notificationId, notification);
                            }
                        } else {
                            // Any other code shows a toast, stops the service and collapses the
                            // status bar.
                            ToastManager
                                    .getInstance(getApplicationContext()).show("下载失败");
                            stopSelf();// 停掉服务自身
                            UpdateVersionUtil.collapseStatusBar(UpdateVersionService.this);
                        }

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // The first callback fixes the denominator for all later percentages in
                        // this service instance.
                        if (initTotal == 0) {
                            initTotal = total;
                        }
                        // Both branches of the ternary yield initTotal, since total is used only
                        // when it equals initTotal. Example: initTotal 2,000,000 and current
                        // 500,000 give 50,000,000 / 2,000,000 = 25. Multiplying before dividing
                        // keeps integer division from truncating the ratio to 0.
                        long progress = (current * 100) / (initTotal == total ? total : initTotal);
                        LogUtils.i("==================已经下载：" + progress + "%");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builderContentView.setTextViewText(R.id.msg, "正在下载：" + appName);
                            builderContentView.setTextViewText(R.id.bartext, progress + "%");
                            // The bar's maximum is 100 and its position is the computed percent;
                            // false makes it a determinate bar.
                            builderContentView.setProgressBar(R.id.progressBar1, 100, (int) (progress), false);
                            nm.notify(notificationId, builder.build());
                        } else {
                            notification.contentView.setTextViewText(R.id.msg,
                                    "正在下载：" + appName);
                            notification.contentView.setTextViewText(R.id.bartext,
                                    progress + "%");

                            notification.contentView.setProgressBar(R.id.progressBar1,
                                    100, (int) (progress), false);
                            nm.notify(notificationId, notification);
                        }

                    }

                    @Override
                    public void onStart() {
                        LogUtils.i("=====================开始下载：" + appName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builderContentView.setTextViewText(R.id.msg, "开始下载：" + appName);
                            nm.notify(notificationId, builder.build());
                        } else {
                            notification.contentView.setTextViewText(R.id.msg,
                                    "开始下载：" + appName);
                            nm.notify(notificationId, notification);
                        }
                    }
                });
    }

    /**
     * 安装操作
     */
    public Intent startInstallIntent(String appTypeID, File apkFile) {
        // Builds, but does not start, an intent that opens the APK with the package-archive MIME
        // type. Callers either start it or wrap it in a PendingIntent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24, file URIs cannot be shared with other apps, so a content URI from
        // FileProvider is used. appTypeID must match a provider authority declared in the
        // manifest, otherwise getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//在AndroidManifest中的android:authorities值
            Uri apkUri =
                    FileProvider.getUriForFile(this, appTypeID, apkFile);
            // NEW_TASK is required because the intent is started from a service context, which has
            // no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onDestroy() {
        // Removes the single notification whenever the service ends, whichever callback stopped
        // it.
        nm.cancel(notificationId);
        super.onDestroy();
    }

    /**
     * Returns true only when the file's canonical path lies under dir. Canonical paths resolve ..
     * segments and symlinks, and the trailing separator keeps a sibling such as /data/recv2/a from
     * matching the base /data/recv. Any IOException counts as outside.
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

}
