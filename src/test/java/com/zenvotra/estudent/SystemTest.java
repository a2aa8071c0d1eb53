/*
 * Exercises app-wide background behaviour. Push broadcasts mark the home grid, rebuild
 * notifications and open pages; keep-alive services and a one-pixel screen react to screen
 * changes; a newer release is downloaded and offered for install; video downloads stop off Wi-Fi;
 * crash logs are queued for upload and deleted once delivered; and there is the tourist home. The
 * helpers drain started services from the shadow application (startedServices, started), build
 * push intents (jpush) and switch the network type (network). Most tests confirm the outcome
 * through the server's store or request log.
 */
package com.zenvotra.estudent;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvatra.common.app.AppBuildConfig;
import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.app.activity.MyBaseWebViewActivity;
import com.velvatra.common.base.CrashDialogActivity;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.receiver.NetStateBroadcastReceiver;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.update.UpdateVersionService;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadInfo;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadVideoManager;
import com.velvatra.commonlib.applib.xutils.bussiness.upload.UploadManager;
import com.velvatra.commonlib.applib.xutils.http.http.HttpHandler;
import com.zenvotra.estudent.aidl.LocalService;
import com.zenvotra.estudent.aidl.ProcessService;
import com.zenvotra.estudent.aidl.RemoteService;
import com.zenvotra.estudent.keepalive.OnePiexlActivity;
import com.zenvotra.estudent.ui.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages, keep-alive, the app update, video downloads off Wi-Fi, crash logs (the upload
 * queue).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTest extends AppTestBase {

    /** The services the app started since the last call, in order. */
    static List<Intent> startedServices() {
        // Each getNextStartedService call takes an intent off the shadow's queue, so a later call
        // sees only services started after this one.
        List<Intent> out = new ArrayList<Intent>();
        Intent next;
        while ((next = shadowOf(app()).getNextStartedService()) != null) {
            out.add(next);
        }
        return out;
    }

    /**
     * Returns the first intent whose explicit component is the given class, or null; implicit
     * intents with no component are skipped.
     */
    static Intent started(List<Intent> services, Class<?> type) {
        for (Intent i : services) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ push

    /** A broadcast as the JPush client sends it to the app's receiver. */
    static Intent jpush(String action, String extra) {
        Intent intent = new Intent(action);
        // The category is the app's package, and the payload is JSON under the push extra key; the
        // payloads used here carry an action field that chooses the handling.
        intent.addCategory(app().getPackageName());
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        return intent;
    }

    @Test
    public void pushMarksTheHomeAndOpensTheRightScreen() {
        final NewMainActivity main = MainTest.home();
        // a message about shared files puts the red dot on the home grid's 共享文件
        app().sendBroadcast(jpush("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"action\":\"SHARE_SPACE\"}"));
        waitUntil("the red dot", new Check() {
            @Override
            public boolean holds() {
                AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.func_gridview);
                // The shared-files function is the grid's first cell, and its func_hint view is
                // the red dot.
                View shared = grid.getChildAt(0);
                return StartTest.findText(shared, "共享文件") != null && shared.findViewById(R.id.func_hint).getVisibility() == View.VISIBLE;
            }
        });
        // a notice's notification is rebuilt with its own tap, and the home reloads its notices
        int before = server.requests.size();
        Intent notice = jpush("cn.jpush.android.intent.NOTIFICATION_RECEIVED",
                "{\"action\":\"ANNO\",\"KEY_TITLE\":\"通知公告\",\"KEY_URL\":\"http://" + server.host() + "/announcement-2.html\"}");
        // The notification id lets the rebuilt notification be fetched from NotificationManager
        // below.
        notice.putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        notice.putExtra("cn.jpush.android.TITLE", "关于清明节放假安排的通知");
        notice.putExtra("cn.jpush.android.ALERT", "清明节放假三天");
        app().sendBroadcast(notice);
        advance(100);
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertNotNull(shown);
        assertEquals("关于清明节放假安排的通知", shadowOf(shown).getContentTitle());
        // The PendingIntent's saved intent shows what a tap would open: the web screen with the
        // notice's URL.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MyBaseWebViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://" + server.host() + "/announcement-2.html", tap.getStringExtra("KEY_URL"));
        final int from = before;
        waitUntil("the notices again", new Check() {
            @Override
            public boolean holds() {
                return server.requests.subList(from, server.requests.size()).contains("GET /eschool/api/announcement/v0.1/list");
            }
        });
        // a tapped message-centre notification opens the message centre's page
        shadowOf(app()).clearNextStartedActivities();
        app().sendBroadcast(jpush("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"action\":\"MESSAGE_CENTER\"}"));
        advance(100);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(DetailWebActivity.class.getName(), opened.getComponent().getClassName());
        String token = AppUtil.getCacheResp(app(), LoginResp.class).getAccessToken();
        // The access token is passed as userId next to a fixed student role: a token "abc" gives
        // "/pages/home-messages.html?userId=abc&userRole=student".
        assertEquals("http://" + server.host() + "/pages/home-messages.html?userId=" + token + "&userRole=student", opened.getStringExtra("KEY_URL"));
        // a message without data changes nothing
        app().sendBroadcast(jpush("cn.jpush.android.intent.NOTIFICATION_OPENED", ""));
        advance(100);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ keep-alive

    @Test
    public void keepAliveStartsWithTheMainScreenAndRestartsItsPeer() throws Exception {
        MainTest.home();
        // startedServices drains the queue, so services started later are looked up afresh.
        Intent local = started(startedServices(), LocalService.class);
        assertNotNull("the main screen starts LocalService", local);
        // Robolectric does not run started services by itself, so LocalService is created and
        // started by hand; its start launches the JPush PushService.
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class, local).create().startCommand(0, 1);
        assertNotNull(started(startedServices(), cn.jpush.android.service.PushService.class));
        // onBind returns the AIDL binder, and asInterface wraps it so the test calls the service
        // as a client would.
        ProcessService binder = ProcessService.Stub.asInterface(service.get().onBind(local));
        assertEquals("LocalService", binder.getServiceName());
        // This flag reads false until the back-exit setting is turned on below.
        assertFalse(binder.getServiceIMData());
        // screen off: the one-pixel screen; screen on: it goes
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        // The power manager must report the screen as off for the broadcast to open the one-pixel
        // screen.
        shadowOf(power).setIsInteractive(false);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        advance(100);
        ActivityController<OnePiexlActivity> pixel = openScreen(OnePiexlActivity.class);
        assertFalse(pixel.get().isFinishing());
        shadowOf(power).setIsInteractive(true);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        advance(100);
        // Once the screen is back on, the one-pixel screen finishes itself.
        assertTrue(pixel.get().isFinishing());
        destroy(pixel);
        // RemoteService died: LocalService brings it back, unless the person left with a double back
        ServiceConnection toRemote = null;
        for (ServiceConnection c : shadowOf(app()).getBoundServiceConnections()) {
            // LocalService's inner LocalConn class is the connection it bound to RemoteService; if
            // several match, the last one is kept.
            if (c.getClass().getName().equals(LocalService.class.getName() + "$LocalConn")) {
                toRemote = c;
            }
        }
        assertNotNull("LocalService binds RemoteService", toRemote);
        // Drained here so the check after the disconnect sees only the restart.
        startedServices();
        // Calling the disconnect callback directly acts as RemoteService dying.
        toRemote.onServiceDisconnected(new ComponentName(app(), RemoteService.class));
        assertNotNull(started(startedServices(), RemoteService.class));
        // With the back-exit flag set, the binder reports true and a disconnect no longer restarts
        // RemoteService.
        new AppBuildConfig(app()).setBuildConfigAppSBackEexit(true);
        assertTrue(binder.getServiceIMData());
        toRemote.onServiceDisconnected(new ComponentName(app(), RemoteService.class));
        assertNull(started(startedServices(), RemoteService.class));
        service.destroy();
    }

    // ------------------------------------------------------------------ update

    @Test
    public void newerReleaseIsDownloadedAndOfferedForInstall() throws Exception {
        JsonObject latest = server.store.getAsJsonObject("appLatestInfo");
        // The store is changed before the home screen loads, so the version check sees 3.1.0 and
        // shows the offer.
        latest.addProperty("latestVersion", "3.1.0");
        latest.addProperty("updateURL", "http://" + server.host() + "/apk/Eschool_Student_V3.1.0.apk");
        latest.addProperty("promptMessage", "修复了已知问题");
        MainTest.home();
        waitUntil("the offer", new Check() {
            @Override
            public boolean holds() {
                PopupWindow offer = shadowOf(app()).getLatestPopupWindow();
                return offer != null && offer.isShowing() && StartTest.findText(offer.getContentView(), "发现新版本") != null;
            }
        });
        PopupWindow offer = shadowOf(app()).getLatestPopupWindow();
        // Drained so that only the service started by the tap is looked for.
        startedServices();
        ContentTest.tap(StartTest.findText(offer.getContentView(), "现在就去"));
        Intent download = started(startedServices(), UpdateVersionService.class);
        assertEquals("http://" + server.host() + "/apk/Eschool_Student_V3.1.0.apk", download.getStringExtra("downloadUrl"));
        shadowOf(app()).clearNextStartedActivities();
        // The download service is run by hand with the intent the tap produced.
        Robolectric.buildService(UpdateVersionService.class, download).create().startCommand(0, 1);
        waitUntil("the installer", new Check() {
            @Override
            public boolean holds() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        // Once the download ends, the installer is asked for with ACTION_VIEW and the APK mime
        // type.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is named after the URL's last part and saved in the received-files folder.
        File apk = new File(FileUtil.getReceivedFileDir(app()), "Eschool_Student_V3.1.0.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            String manifest = new String(zip.getInputStream(zip.getEntry("META-INF/MANIFEST.MF")).readAllBytes(), "UTF-8");
            // Reading the manifest from the downloaded archive proves the served release arrived
            // whole.
            assertTrue(manifest.contains("version: 3.1.0"));
        }
    }

    // ------------------------------------------------------------------ off Wi-Fi

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network to the given type; mobile gets an LTE subtype and Wi-Fi gets 0.
        // The CONNECTIVITY_CHANGE broadcast then makes the app read the new state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                type == ConnectivityManager.TYPE_MOBILE ? android.telephony.TelephonyManager.NETWORK_TYPE_LTE : 0, true, NetworkInfo.State.CONNECTED));
        app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        advance(100);
    }

    @Test
    public void leavingWifiStopsVideoDownloads() {
        final List<Intent> heard = new ArrayList<Intent>();
        // Records every net-state broadcast the app sends, so their count and values can be
        // asserted.
        app().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new android.content.IntentFilter(NetStateBroadcastReceiver.NET_STATE_CHANGED_ACTION));
        network(ConnectivityManager.TYPE_WIFI);
        final DownloadVideoManager videos = DownloadVideoManager.getDownloadVideoManager(app());
        File target = new File(FileUtil.getReceivedFileDir(app()), "lesson-1.mp4");
        // The download goes to the server and is added while on Wi-Fi.
        videos.addNewDownload("http://" + server.host() + "/videos/lesson-1.mp4", "lesson-1.mp4", target.getAbsolutePath(), 1, "第一章", "10:00", null, null);
        waitUntil("the download to end", new Check() {
            @Override
            public boolean holds() {
                // The test waits for the download to stop in its FAILURE state before switching
                // networks.
                return videos.getDownloadList(false).get(0).getState() == HttpHandler.State.FAILURE;
            }
        });
        // still on Wi-Fi: nothing stops
        assertEquals(1, heard.size());
        assertEquals(4, heard.get(0).getIntExtra("KEY_NET_STATE", -1));
        // on the mobile network the unfinished download is stopped and kept for later
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadInfo info = videos.getDownloadList(false).get(0);
        assertEquals(HttpHandler.State.CANCELLED, info.getState());
        assertEquals(2, heard.size());
        assertEquals(3, heard.get(1).getIntExtra("KEY_NET_STATE", -1));
    }

    // ------------------------------------------------------------------ crash logs, uploads

    @Test
    public void crashLogIsUploadedThenDeleted() throws Exception {
        // Logging in first gives the crash report an account id.
        LoginTest.logIn();
        shadowOf(app()).clearNextStartedActivities();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof com.velvatra.common.crash.reporter.CrashHttpReporter);
        Thread worker = new Thread("worker");
        // The handler is called directly with a worker thread, so the test process is not ended.
        handler.uncaughtException(worker, new IllegalStateException("课表解析失败"));
        waitUntil("the log on the server", new Check() {
            @Override
            public boolean holds() {
                return server.store.getAsJsonArray("crashLogs").size() == 1;
            }
        });
        JsonObject log = server.store.getAsJsonArray("crashLogs").get(0).getAsJsonObject();
        // The account id is that of the logged-in student.
        assertEquals("10001", log.get("accountId").getAsString());
        assertEquals("1", log.get("logType").getAsString());
        assertTrue(log.get("content").getAsString().contains("课表解析失败"));
        // delivered: the file is gone
        final File dir = new File(FileUtil.getEzEduChildCrashLogPath());
        waitUntil("the file deleted", new Check() {
            @Override
            public boolean holds() {
                return dir.list().length == 0;
            }
        });
        // After handling the crash the app opens its crash dialog screen.
        Intent goodbye = shadowOf(app()).getNextStartedActivity();
        assertEquals(CrashDialogActivity.class.getName(), goodbye.getComponent().getClassName());
    }

    @Test
    public void mainThreadCrashLogIsSentAtTheNextStart() throws Exception {
        LoginTest.logIn();
        // a crash on the main thread ends the process at once and leaves its log
        final File left = new File(FileUtil.getEzEduChildCrashLogPath(), "crash_20260801_093000_123.log");
        java.nio.file.Files.write(left.toPath(), "java.lang.IllegalStateException: 首页渲染失败".getBytes("UTF-8"));
        // the next start
        app().onCreate();
        waitUntil("the log on the server and gone from the phone", new Check() {
            @Override
            public boolean holds() {
                return server.store.getAsJsonArray("crashLogs").size() == 1 && !left.exists();
            }
        });
        assertTrue(server.store.getAsJsonArray("crashLogs").get(0).getAsJsonObject().get("content").getAsString().contains("首页渲染失败"));
    }

    @Test
    public void failedUploadStaysQueuedAndIsSentAgain() throws Exception {
        LoginTest.logIn();
        // the log service is down for a while
        final com.google.gson.JsonArray logs = server.store.remove("crashLogs").getAsJsonArray();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("成绩同步失败"));
        final String url = com.velvatra.common.http.RESTUtil.getRest().getUploadCrashUrl();
        waitUntil("the failure recorded", new Check() {
            @Override
            public boolean holds() {
                // A new UploadManager is built on each poll, so the state is read from its
                // database rather than from one instance's memory.
                UploadManager queue = new UploadManager(app(), url);
                return queue.getUploadInfoListCount() == 1 && queue.getUploadInfo(0).getState() == HttpHandler.State.FAILURE;
            }
        });
        // not delivered: the file stays
        assertEquals(1, new File(FileUtil.getEzEduChildCrashLogPath()).list().length);
        // back up: the queue, read anew from its database, sends it again
        server.store.add("crashLogs", logs);
        // Resuming the queue resends the failed entry.
        new UploadManager(app(), url).resumeAllUpload(null);
        waitUntil("the log on the server", new Check() {
            @Override
            public boolean holds() {
                return logs.size() == 1 && logs.get(0).getAsJsonObject().get("content").getAsString().contains("成绩同步失败");
            }
        });
    }

    // ------------------------------------------------------------------ the tourist home

    @Test
    public void touristHomeShowsTheHotMajorAndCollegePages() {
        // This account logs in to the tourist home.
        LoginTest.submit("13900000009", "123456");
        waitForNextScreen();
        final NewMainActivity main = open(NewMainActivity.class);
        // waitForText waits until the hot major's title has loaded.
        ContentTest.waitForText(main, "软件技术");
        assertTrue(texts(main).contains("学校介绍"));
        // The hot-topic area opens the major's page in the web screen.
        ContentTest.tap(main.findViewById(R.id.hot_topic));
        Intent major = shadowOf(app()).getNextStartedActivity();
        assertEquals(DetailWebActivity.class.getName(), major.getComponent().getClassName());
        assertEquals("http://" + server.host() + "/hotMajor-1.html", major.getStringExtra("KEY_URL"));
    }

    @Test
    public void touristHomeLeftBeforeItsAnswer() {
        LoginTest.submit("13900000009", "123456");
        waitForNextScreen();
        // The log is cleared so that only requests from the short visit below are counted.
        server.requests.clear();
        openAndLeaveAtOnce(NewMainActivity.class);
        // The home request is made even when the screen is left at once, and the log's text is the
        // failure message.
        assertTrue(server.requests.toString(), server.requests.toString().contains("/home"));
    }
}
