package com.velvatra.common.base;

import android.app.Activity;
import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.velvatra.common.crash.reporter.CrashHttpReporter;
import com.velvatra.common.enums.ChannelVersion;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengConfig;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.http.RESTUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the apps' Application: the running instance, the open activities, the token-expiry
 * bookkeeping of the current screen, and the set-up of the libraries every screen relies on.
 * A subclass names its client type, channel and Umeng settings.
 */
public abstract class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    private static BaseApplication sInstance;

    /**
     * 应用状态：0 表示进程是被系统回收后直接重建的（没有经过欢迎页），BaseActivity 见到 0 时重启应用；
     * 欢迎页将其置为 -1。
     */
    public int appStatu = 0;

    /**
     * The FileProvider authority of the app, set by the subclass.
     */
    public String appId;

    /**
     * Every open BaseActivity, oldest first.
     */
    private final List<Activity> activityList = new ArrayList<Activity>();

    /**
     * The screens of the login flow, finished together once the user is logged in.
     */
    private final List<Activity> userActivityTask = new ArrayList<Activity>();

    /**
     * Class name of the screen last opened through SkipActivity; the token-expired dialog is
     * shown only on that screen.
     */
    private String actFlag = "";

    /**
     * How many token-expired errors the current screen has had; the dialog is shown for the first.
     */
    private int tokenOpNum = 0;

    /**
     * Size limit (MB) of files picked for upload from a web page.
     */
    private double fileChooseSize;

    private boolean studentIsLive = false;
    private boolean schoolIsLive = false;

    private UMengConfig mUMengAppKey;
    private UMengConfig mUMengAppPush;

    public static BaseApplication getsInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        RESTUtil.pointUploadsAtHost();
        initClientConfig();
        initCrashHandler();
        initImageLoader();
        initFresco();
        initUMeng();
    }

    // ------------------------------------------------------------------ what the app is

    /**
     * 终端类型（学生、教师…），写入 PRE_CLIENT_TYPE
     */
    public abstract ClientType initAppClientType();

    /**
     * 渠道版本（普通、甘肃），写入 PRE_CHANNEL_VERSION
     */
    public abstract ChannelVersion initChannelVersion();

    /**
     * 友盟统计的 AppKey
     */
    public abstract UMengConfig setUMengAppKey();

    /**
     * 友盟推送的 Secret
     */
    public abstract UMengConfig setUMengAppPush();

    /**
     * Stores the client type and channel where AppUtil.getClientType / getChannelVersion read
     * them.
     */
    private void initClientConfig() {
        ClientType clientType = initAppClientType();
        if (clientType != null) {
            SharedUtil.putInt(this, "PRE_CLIENT_TYPE", clientType.value());
        }
        ChannelVersion channelVersion = initChannelVersion();
        if (channelVersion != null) {
            SharedUtil.putInt(this, "PRE_CHANNEL_VERSION", channelVersion.value());
        }
    }

    // ------------------------------------------------------------------ libraries

    private void initCrashHandler() {
        CrashHttpReporter reporter = new CrashHttpReporter(this);
        Thread.setDefaultUncaughtExceptionHandler(reporter);
        reporter.sendSavedReports();
    }

    /**
     * Universal Image Loader, used by many lists without their own set-up. Screens that set it up
     * themselves keep this configuration (a second init is ignored).
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Fresco, behind every SimpleDraweeView.
     */
    private void initFresco() {
        Fresco.initialize(this);
    }

    /**
     * The Umeng SDK in use takes its key and secret from the manifest (UMENG_APPKEY,
     * UMENG_MESSAGE_SECRET); the app's choice is kept here and logged.
     */
    private void initUMeng() {
        mUMengAppKey = setUMengAppKey();
        mUMengAppPush = setUMengAppPush();
        LogUtils.i(TAG, "友盟配置：" + mUMengAppKey + "," + mUMengAppPush);
    }

    // ------------------------------------------------------------------ open activities

    /**
     * Called by every BaseActivity when it is created. AppManager gets it too, so that its
     * finishAllActivity (logout, session expiry) reaches it.
     */
    public void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
        AppManager.getAppManager().addActivity(activity);
    }

    /**
     * Adds the activity to a task, e.g. getUserActivityTask(), so that finishAll can close the
     * task's screens together.
     */
    public void addActivity(Activity activity, List<Activity> task) {
        if (activity == null || task == null) {
            return;
        }
        if (!task.contains(activity)) {
            task.add(activity);
        }
    }

    /**
     * Called by every BaseActivity when it is destroyed.
     */
    public void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityList.remove(activity);
        userActivityTask.remove(activity);
        if (activity.isFinishing()) {
            // Drops it from AppManager's stack; finish() on a finishing activity does nothing.
            AppManager.getAppManager().finishActivity(activity);
        }
    }

    /**
     * Finishes every activity of the task and empties it.
     */
    public void finishAll(List<Activity> task) {
        if (task == null) {
            return;
        }
        List<Activity> activities = new ArrayList<Activity>(task);
        task.clear();
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public List<Activity> getUserActivityTask() {
        return userActivityTask;
    }

    // ------------------------------------------------------------------ token-expiry bookkeeping

    public String getActFlag() {
        return actFlag;
    }

    public void setActFlag(String actFlag) {
        this.actFlag = actFlag == null ? "" : actFlag;
    }

    public int getTokenOpNum() {
        return tokenOpNum;
    }

    public void setTokenOpNum(int tokenOpNum) {
        this.tokenOpNum = tokenOpNum;
    }

    // ------------------------------------------------------------------ settings

    public String getAppId() {
        return appId;
    }

    public double getFileChooseSize() {
        return fileChooseSize;
    }

    public void setFileChooseSize(double fileChooseSize) {
        this.fileChooseSize = fileChooseSize;
    }

    /**
     * Whether the student app keeps its background services alive (直播 / 保活).
     */
    public boolean isStudentIsLive() {
        return studentIsLive;
    }

    public void setStudentIsLive(boolean studentIsLive) {
        this.studentIsLive = studentIsLive;
    }

    /**
     * The same for the teacher app.
     */
    public boolean isSchoolIsLive() {
        return schoolIsLive;
    }
}
