package com.zenvotra.estudent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.platform.PlatformServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the platform's stand-in server (stubs/server), which one
 * JVM starts once; each test begins from the seed data.
 */
public abstract class AppTestBase {

    protected static PlatformServer server;
    /** The controllers of the screens a test started, so that it can destroy them as Android does. */
    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.IdentityHashMap<Activity, ActivityController<?>>();
    /** The IM server's socket side, beside the platform's (stubs/server/stub/im). */
    protected static stub.im.ImServer im;

    private static final String[] SINGLETONS = {
            "com.velvatra.common.app.bussiness.UserManager.instance",
            "com.velvatra.common.utils.ToastManager.instance",
            "com.velvatra.common.utils.SkipActivity.mSkip",
            "com.velvatra.common.utils.DialogUtil.instance",
            "com.velvatra.common.utils.GetDeviceIdUtils.mInstance",
            "com.velvatra.common.db.DBManager.instance",
            "com.velvatra.common.ease.DemoHelper.instance",
            "com.zenvotra.estudent.ui.bussiness.FileManager.instance",
            "com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadVideoManager.sInstance",
            "com.velvatra.common.receiver.NetStateBroadcastReceiver.lastNetWorkType",
            "com.velvatra.common.ease.db.InviteMessgeDao.helper",
            // the circle lists' shared image loaders, built on an earlier test's application
            "com.velvatra.commonlib.applib.imageselector.zone.adapter.ZoneListAdapter.sPicasso",
            "com.velvatra.commonlib.applib.imageselector.zone.adapter.ZoneListAdapter.sPicassoZone",
            "com.velvatra.commonlib.applib.imageselector.zone.adapter.LikeZoneListAdapter.sPicasso",
            "com.velvatra.commonlib.applib.imageselector.zone.adapter.LikeZoneListAdapter.sPicassoZone",
            // screens of earlier tests, which nothing destroyed, stay subscribed to the default bus
            "org.greenrobot.eventbus.EventBus.defaultInstance",
    };

    @Before
    public void startPlatform() throws Exception {
        if (System.getenv("ESTUDENT_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        CONTROLLERS.clear();
        if (server == null) {
            server = PlatformServer.start();
            im = stub.im.ImServer.start(server);
        } else {
            server.reset();
            im.reset();
            System.setProperty(PlatformServer.HOST_PROPERTY, server.host());
        }
        // the app's start points uploads at the setting's host; a JVM's first Application starts before the server sets it
        com.velvatra.common.http.RESTUtil.pointUploadsAtHost();
        // one process, one Application: the app's singletons keep the context they were made with,
        // and Robolectric makes a new Application for each test
        for (String holder : SINGLETONS) {
            int dot = holder.lastIndexOf('.');
            java.lang.reflect.Field f = Class.forName(holder.substring(0, dot)).getDeclaredField(holder.substring(dot + 1));
            f.setAccessible(true);
            f.set(null, null);
        }
        // the person has granted what the app asks for
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // as the splash does, so that a screen opened directly isn't taken for a restart
        com.velvatra.common.base.BaseApplication.getsInstance().appStatu = -1;
    }

    /** The answers of this test's screens come back before the next test's application starts. */
    @After
    public void letAnswersIn() {
        settle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its due tasks and then the given time, in steps. */
    protected static void advance(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        looper.idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the app's network calls come back and their callbacks run, until the check holds. It
     * gives up once the app has had no answer on its way for 30 s: a slow answer is waited for.
     */
    protected static void waitUntil(String what, Check check) {
        long end = System.currentTimeMillis() + 30000;
        long last = System.currentTimeMillis() + 300000;
        while (System.currentTimeMillis() < Math.min(end, last)) {
            advance(50);
            if (answersPending()) {
                end = System.currentTimeMillis() + 30000;
            }
            try {
                if (check.holds()) {
                    return;
                }
            } catch (RuntimeException e) {
                // not there yet
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        Intent next = shadowOf(app()).peekNextStartedActivity();
        fail("timed out waiting for " + what + (next == null ? "" : " (the app started " + next + ")"));
    }

    /**
     * Whether an answer the app asked for is still on its way: a call of its REST client, a task of
     * that client's pool, or a request the stand-in server is still answering.
     */
    private static boolean answersPending() {
        try {
            com.velvatra.common.http.RESTUtil rest = com.velvatra.common.http.RESTUtil.getRest();
            java.lang.reflect.Field client = rest.getClass().getDeclaredField("mOkHttpClient");
            java.lang.reflect.Field pool = rest.getClass().getDeclaredField("mTaskExecutor");
            client.setAccessible(true);
            pool.setAccessible(true);
            com.squareup.okhttp.Dispatcher calls = ((com.squareup.okhttp.OkHttpClient) client.get(rest)).getDispatcher();
            java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) pool.get(rest);
            return calls.getRunningCallCount() + calls.getQueuedCallCount() + tasks.getActiveCount() + tasks.getQueue().size() > 0
                    || server.answering() > 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until every answer the app's screens still wait for has come back and its callback has
     * run, so that a test leaves or destroys a screen only once no answer can reach it any more.
     */
    protected static void settle() {
        waitUntil("the answers on their way", new Check() {
            @Override
            public boolean holds() {
                return !answersPending();
            }
        });
        // the last answers' callbacks, which may ask again
        advance(0);
        if (answersPending()) {
            settle();
        }
    }

    /** Waits until the app starts another screen. */
    protected static void waitForNextScreen() {
        waitUntil("the next screen", new Check() {
            @Override
            public boolean holds() {
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
    }

    /** Waits until the screen has finished itself. */
    protected static void waitUntilFinished(String what, final Activity screen) {
        waitUntil(what, new Check() {
            @Override
            public boolean holds() {
                return screen.isFinishing();
            }
        });
    }

    /** Holds once the app has started a screen of the type. */
    protected static Check nextIs(final Class<?> type) {
        return new Check() {
            @Override
            public boolean holds() {
                Intent next = shadowOf(app()).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(type.getName());
            }
        };
    }

    public interface Check {
        boolean holds();
    }

    /** Builds and resumes the next activity the app started, from the intent the app sent. */
    protected static <T extends Activity> T open(Class<T> type) {
        return openScreen(type).get();
    }

    /** As open, keeping the controller, for a test that drives the screen's lifecycle itself. */
    protected static <T extends Activity> ActivityController<T> openScreen(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started, expected " + type.getSimpleName(), intent);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + type.getName());
        }
        return build(type, intent);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return build(type, intent).get();
    }

    /** Builds and resumes a screen and lets the answers to what it asks at its start come back. */
    private static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        settle();
        return controller;
    }

    /**
     * Opens the next screen the app started and leaves it at once, while the server holds back its
     * answers (its routes answer under the store's lock); then lets them reach the screen left.
     */
    protected static void openAndLeaveAtOnce(Class<? extends Activity> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started, expected " + type.getSimpleName(), intent);
        synchronized (server.store) {
            Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
        }
        settle();
    }

    /** Destroys a screen the test started, as Android does once it has finished. */
    protected static void destroy(Activity activity) {
        destroy(CONTROLLERS.get(activity));
    }

    /** Destroys a screen once the answers it waits for are in, as Android does once it has finished. */
    protected static void destroy(ActivityController<?> controller) {
        settle();
        CONTROLLERS.remove(controller.get());
        controller.pause().stop().destroy();
        advance(0);
    }

    /** The texts a person sees on the activity, in order. */
    protected static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    protected static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
