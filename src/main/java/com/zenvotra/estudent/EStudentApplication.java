/*
 * Sets up the student client application at startup. After the base class setup, it records the
 * file-provider id and client settings in an AppBuildConfig and turns on live features. On Android
 * O and later it also registers a high-importance notification channel for push messages. The
 * overridden init methods give the base class the student client type, the build channel version
 * and the Umeng key and push settings, and attachBaseContext installs MultiDex before onCreate
 * runs.
 */
package com.zenvotra.estudent;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.velvatra.common.app.AppBuildConfig;
import com.velvatra.common.base.BaseApplication;
import com.velvatra.common.enums.ChannelVersion;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengConfig;

public class EStudentApplication extends BaseApplication {

    private AppBuildConfig appBuildConfig;

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An empty VmPolicy builder replaces the VM policy with one that enables no checks, so
            // file URIs passed in intents are not flagged from Android N on.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // appId is inherited from BaseApplication; the general and student app ids in
        // AppBuildConfig both get this same file-provider authority.
        appId = "com.zenvotra.estudent.fileprovider";
        appBuildConfig = new AppBuildConfig(this);
        appBuildConfig.setBuildConfigAppId(appId);
        appBuildConfig.setStudentBuildConfigAppId(appId);
        appBuildConfig.setBuildConfigAppType("学生");
        // The exit flag is false here; while it reads false, the keep-alive services restart each
        // other when one dies.
        appBuildConfig.setBuildConfigAppSBackEexit(false);
        // 学生端app开放直播功能设置为true
        setStudentIsLive(true);
        // 处理推送
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, so the channel is created only there.
            this.disposeOnpushMsg();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public ClientType initAppClientType() {
        return ClientType.STUDENT;
    }

    @Override
    public ChannelVersion initChannelVersion() {

        // The build-time constant, 3, is turned into a ChannelVersion through valueOf.
        return ChannelVersion.valueOf(BuildConfig.CHANNEL_VERSION);
    }

    @Override
    public UMengConfig setUMengAppKey() {
        return UMengConfig.APP_KEY_STUDENT;
    }

    @Override
    public UMengConfig setUMengAppPush() {
        return UMengConfig.APP_PUSH_STUDENT;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void disposeOnpushMsg() {
        // 创建消息推送渠道
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists adds no second channel, so running
        // this on every start keeps a single push channel.
        String channelId = "ezedu_student_nf_push_channer";
        String channelName = "推送专用渠道";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
        mChannel.enableVibration(true);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        // The first value is the delay before vibrating and the rest alternate on and off: wait
        // 100 ms, vibrate 200, pause 300, vibrate 400, pause 500, and so on to a final 400 ms
        // pause.
        mChannel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
        mChannel.setShowBadge(true);
        mChannel.setDescription("这是e智教学生端的推送通知渠道");
        notificationManager.createNotificationChannel(mChannel);
    }
}
