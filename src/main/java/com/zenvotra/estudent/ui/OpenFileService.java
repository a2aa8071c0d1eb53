/*
 * Downloads one file named in the start intent, shows its progress in a custom-layout status bar
 * notification, then opens the saved file in an in-app viewer. onCreate prepares the
 * NotificationManager and either a channel-based Notification.Builder (API 26 and up) or a plain
 * Notification (older), and every later update edits whichever one was built and reposts it under
 * titleId. onStartCommand reads the FoldersResp and FileType extras, makes sure the received-files
 * directory exists, posts the first notification and hands the request to FileManager with a
 * callback. That callback stops the service on success and on every failure branch, and onDestroy
 * then cancels the notification.
 */
package com.zenvotra.estudent.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;

import com.velvatra.common.app.AppBuildConfig;
import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.app.activity.LocalFileShowActivity;
import com.velvatra.common.enums.FileType;
import com.velvatra.common.http.model.FoldersResp;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.update.UpdateVersionUtil;
import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseInfo;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.bussiness.FileManager;

import java.io.File;

public class OpenFileService extends Service {
    private NotificationManager nm;

    private Notification notification;

    /**
     * Notification id for every post and for the cancel in onDestroy; it stays 0, so the calls
     * that pass a literal 0 target the same notification.
     */
    private int titleId = 0;

    private String appName;

    private Notification.Builder builder;

    private RemoteViews builderContentView;

    /**
     * Expected local copy, the received-files directory plus the server-side name; it is opened
     * directly when the server answers 416.
     */
    private File updateFile;

    private FileType mFileType;

    private AppBuildConfig appBuildConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        appBuildConfig = new AppBuildConfig(this);
        disposeDownloadNotification();
    }

    /**
     * Notification channels only exist from API 26, so the matching setup runs here, and each
     * later update must test the same SDK level because only one of builder or notification is
     * ever set.
     */
    private void disposeDownloadNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            disposeOpSDK26();
        } else {
            disposeOpNo26();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void disposeOpSDK26() {
        // The icon is picked by comparing the app type name against four fixed names, and any
        // other name falls back to appicon.
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String CHANNEL_ONE_ID = "ezedu_nf_download_channer";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, "下载专用渠道", importance);
        notificationChannel.setDescription("这是e智教下载专用通知渠道");
        nm.createNotificationChannel(notificationChannel);
        builder = new Notification.Builder(this, CHANNEL_ONE_ID);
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
        // Ongoing with auto-cancel off keeps the notification from being swiped away or dismissed
        // by a tap while the download runs.
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(true); // 只有第一次更新的时候才会有提示音。
        // The layout holds the msg, bartext and progressBar1 views; the callbacks edit this same
        // RemoteViews object and then rebuild and repost through builder.
        builderContentView = new RemoteViews(this.getPackageName(), R.layout.layout_notifycation);
        builder.setCustomContentView(builderContentView);
    }

    /**
     * Before API 26 the notification is set up through its public fields, with the same icon
     * choice and no channel.
     */
    private void disposeOpNo26() {
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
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
        notification.contentView = new RemoteViews(getPackageName(), R.layout.layout_notifycation);
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can redeliver a start with a null intent; with nothing to download, the
        // service stops and asks not to be restarted.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Callers must supply KEY_RESULT and KEY_FILE_TYPE; the result's name becomes both the
        // notification text and the local file name.
        Bundle bundle = intent.getExtras();
        FoldersResp result = (FoldersResp) bundle.getSerializable("KEY_RESULT");
        mFileType = (FileType) bundle.getSerializable("KEY_FILE_TYPE");
        appName = result.getName();
        File file = new File(com.velvatra.common.utils.FileUtil.getReceivedFileDir(getBaseContext()));
        if (!file.exists()) {
            file.mkdirs();
        }
        updateFile = new File(com.velvatra.common.utils.FileUtil.getReceivedFileDir(getBaseContext()), appName);
        // The first post happens before the download begins, so the status bar entry appears even
        // before onStart fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.notify(titleId, builder.build());
        } else {
            nm.notify(titleId, notification);
        }
        downLoadFile(result, mFileType);
        // Returns the default Service start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * First non-zero total seen during the current download, reset for each call.
     */
    private long initTotal = 0;
    /**
     * Reports each stage of FileManager's download through the callbacks below, and every stage
     * reposts the notification.
     */
    public void downLoadFile(FoldersResp result, FileType mFileType) {
        initTotal = 0;
        FileManager.getManager(getBaseContext())
                .downloadFile(result, mFileType, new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        LogUtils.i("=====================开始下载：" + appName);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builderContentView.setTextViewText(R.id.msg, "开始下载：" + appName);
                            nm.notify(titleId, builder.build());
                        } else {
                            notification.contentView.setTextViewText(R.id.msg, "开始下载：" + appName);
                            nm.notify(titleId, notification);
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Pins the total to the first value reported, so a later change in the
                        // reported size cannot change the scale: with a first total of 2000 and a
                        // later total of 1500 at current 1500, the bar shows 75%.
                        if(initTotal == 0){
                            initTotal = total;
                        }
                        if(initTotal!=total){
                            total = initTotal;
                        }
                        // A total of 0 or less gives 0% instead of dividing by zero; 500 of 2000
                        // bytes gives (500 * 100) / 2000 = 25.
                        long result = total > 0 ? ((current * 100) / total) : 0;
                        LogUtils.i("==================已经下载：" + result + "%");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builderContentView.setTextViewText(R.id.msg, "正在下载：" + appName);
                            builderContentView.setTextViewText(R.id.bartext, result + "%");
                            builderContentView.setProgressBar(R.id.progressBar1, 100, (int) result, false);
                            nm.notify(titleId, builder.build());
                        } else {
                            notification.contentView.setTextViewText(R.id.msg, "正在下载：" + appName);
                            notification.contentView.setTextViewText(R.id.bartext, result + "%");
                            notification.contentView.setProgressBar(R.id.progressBar1, 100, (int) result, false);
                            nm.notify(0, notification);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // Shows the finished message, stops the service, collapses the status bar
                        // and opens the downloaded file; the cancel in onDestroy then removes the
                        // notification.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builderContentView.setTextViewText(R.id.msg, "下载完成!");
                            nm.notify(titleId, builder.build());
                        } else {
                            notification.contentView.setTextViewText(R.id.msg, "下载完成!");
                            nm.notify(0, notification);
                        }
                        stopSelf();
                        UpdateVersionUtil.collapseStatusBar(OpenFileService.this);//收起通知栏
                        openFile(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i("===================== 下载失败");
                        // Code 0 is treated as a network error: the message is set, the service
                        // stops and a toast tells the user.
                        if (error.getExceptionCode() == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                builderContentView.setTextViewText(R.id.msg, "网络异常！请检查网络设置！");
                            } else {
                                notification.contentView.setTextViewText(R.id.msg, "网络异常！请检查网络设置！");
                            }
                            stopSelf();
                            UpdateVersionUtil.collapseStatusBar(OpenFileService.this);//收起通知栏
                            ToastManager.getInstance(OpenFileService.this)
                                    .show("下载失败,网络异常或地址失效");
                        } else if (error.getExceptionCode() == 416) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                builderContentView.setTextViewText(R.id.msg, appName);
                                builderContentView.setTextViewText(R.id.bartext, "检测到文件已下载完成，点击打开!");
                                builderContentView.setViewVisibility(R.id.progressBar1, View.GONE);
                                builder.setAutoCancel(true);
                                openFile(updateFile);
                                nm.notify(titleId, builder.build());
                            } else {
                                notification.contentView.setTextViewText(R.id.msg, appName);
                                notification.contentView.setTextViewText(R.id.bartext, "检测到文件已下载完成，点击打开!");
                                notification.contentView.setViewVisibility(R.id.progressBar1, View.GONE);
                                openFile(updateFile);
                                notification.flags = Notification.FLAG_AUTO_CANCEL;
                                nm.notify(0, notification);
                            }
                            stopSelf();
                        } else {
                            stopSelf();
                            UpdateVersionUtil.collapseStatusBar(OpenFileService.this);//收起通知栏
                            ToastManager.getInstance(OpenFileService.this)
                                    .show("下载失败,文件地址可能失效");
                        }
                    }
                });
    }

    /**
     * Chooses a viewer by file-name suffix: images go to ImageDetailActivity and documents go to
     * LocalFileShowActivity, both started as new tasks because the caller is a service.
     */
    public void openFile(File file) {
        // Holds the whole file name, and the suffix tests are case-exact for the listed spellings
        // only, so "a.Pdf" matches nothing and produces the unsupported-format toast.
        final String extension = file.getName();
        if (extension.endsWith(".jpg") || extension.endsWith(".JPG") || extension.endsWith(".png") ||
                extension.endsWith(".PNG")) {
            Intent intent = new Intent(this, ImageDetailActivity.class);
            intent.putExtra("KEY_IMG_URL", "file:///" + com.velvatra.common.utils.FileUtil.getReceivedFileDir(this) + file.getName());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SHOW_TITLE", "不显示");
            startActivity(intent);
        }

        //文档类型文件
        if (extension.endsWith(".doc") || extension.endsWith(".xls") || extension.endsWith(".xlsx") ||
                extension.endsWith(".XLS") || extension.endsWith(".DOC") || extension.endsWith(".docx") ||
                extension.endsWith(".DOCX") || extension.endsWith(".PDF") || extension.endsWith(".pdf") ||
                extension.endsWith(".PPTX") || extension.endsWith(".pptx") ||
                extension.endsWith(".PPT") || extension.endsWith(".ppt") || extension.endsWith(".TXT") ||
                extension.endsWith(".txt")) {
            Bundle bundle = new Bundle();
            bundle.putString("file", com.velvatra.common.utils.FileUtil.getReceivedFileDir(this) + file.getName());
            bundle.putString("name", file.getName());
            Intent intent = new Intent(this, LocalFileShowActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            if(extension.endsWith(".jpg") || extension.endsWith(".JPG") || extension.endsWith(".png") ||
                    extension.endsWith(".PNG")){
                return;
            }

            ToastManager.getInstance(this).show("抱歉不支持该格式预览");
        }
    }

    /**
     * Removes the notification posted under titleId, whatever state it last showed.
     */
    @Override
    public void onDestroy() {
        nm.cancel(titleId);
        super.onDestroy();
    }
}
