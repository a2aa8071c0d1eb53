/*
 * Keeps one process-wide stack of weak references to open activities, so screens can be looked up
 * and closed without the stack keeping them alive. addActivity pushes onto the stack, and the top
 * entry is the current activity. The finishActivity overloads search from the newest entry down,
 * finish an activity and drop its entry, while finishAllActivity empties the whole stack. exitApp
 * finishes everything, notifies the analytics agent and then kills the process. The stack is
 * static and shared by every caller; the singleton also holds appStatus, which stays
 * STATUS_FORCE_KILLED until setAppStatus changes it.
 */
package com.velvatra.common.base;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.Stack;

public class AppManager {
    /**
     * Values for appStatus; a new process starts at -1.
     */
    public static int STATUS_FORCE_KILLED = -1; // 应用被强制杀死
    public static int NOMAL = 1;
    /**
     * Entries whose activity has been collected are skipped by the hash search and are only
     * removed when finishAllActivity pops them.
     */
    private static Stack<WeakReference<Activity>> activityStack = new Stack<WeakReference<Activity>>(); // 弱引用
    private static AppManager instance = null;

    /**
     * BaseActivity.onCreate reads this together with the application's own status to decide
     * whether to restart the app.
     */
    public int appStatus = STATUS_FORCE_KILLED;

    private AppManager() {
    }

    /**
     * 单例
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            synchronized (AppManager.class) {
                // Checked again inside the lock so that two threads passing the outer check
                // together still create only one instance.
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        if (activity != null) {
            activityStack.push(new WeakReference<Activity>(activity));
        }
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity currentActivity() {
        WeakReference<Activity> mWeakReference = currentWeakReference();
        // Returns null when the stack is empty or when the newest entry has been collected; it
        // does not fall back to older entries.
        return mWeakReference == null ? null : mWeakReference.get();
    }

    /**
     * 获取当前Activity的弱引用（堆栈中最后一个压入的）
     */
    private WeakReference<Activity> currentWeakReference() {
        if (activityStack.empty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * 结束当前Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Activities are matched by hashCode, so when two entries share a hash the newest one
            // is the one finished.
            finishActivity(activity.hashCode());
        }
    }

    /**
     * 结束hashCode匹配的Activity（从最后压入的开始查找）
     */
    private void finishActivity(int activityHashCode) {
        // 堆栈反转，只是为了遍历的时候从最后一个开始查找
        Collections.reverse(activityStack);
        // Works on the live stack: reversing lets the iterator start at the newest entry, and only
        // the first match is finished and removed. For example, pushing A, B and C gives C, B, A
        // after the reverse; finishing B removes it, and the second reverse restores the order A,
        // C.
        WeakReference<Activity> activityWeakReference;
        Activity activity;
        for (Iterator<WeakReference<Activity>> iter = activityStack.iterator(); iter.hasNext(); ) {
            activityWeakReference = iter.next();
            if (activityWeakReference == null) {
                continue;
            }
            activity = activityWeakReference.get();
            if (activity != null) {
                if (activityHashCode == activity.hashCode()) {
                    // 结束寻找
                    activity.finish();
                    // Removing through the iterator avoids a ConcurrentModificationException from
                    // the fail-fast Vector iterator.
                    iter.remove();
                    break;
                }
            }
        }
        // 恢复
        Collections.reverse(activityStack);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        WeakReference<Activity> activityWeakReference;
        Activity activity;
        // Pops newest first until the stack is empty, so cleared references are discarded as well.
        while (!activityStack.empty()) {
            activityWeakReference = activityStack.pop();
            if (activityWeakReference == null) {
                continue;
            }
            activity = activityWeakReference.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 退出应用程序,结束应用程序
     */
    public void exitApp(Context context) {
        try {
            finishAllActivity();
            // Called before killProcess, because nothing after the kill runs.
            MobclickAgent.onKillProcess(context);
            android.os.Process.killProcess(android.os.Process.myPid()); // 杀死该应用进程
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishActivity(Class<?> cls) {
        // The private overload reverses and removes from activityStack during this loop, so the
        // loop walks a copy to avoid ConcurrentModificationException.
        Stack<WeakReference<Activity>> stackCopy = new Stack<WeakReference<Activity>>();
        stackCopy.addAll(activityStack);
        for (WeakReference<Activity> activity : stackCopy) {
            // Requires an exact class match, so subclasses are left open; every live instance of
            // cls is finished.
            if (activity.get() != null && activity.get().getClass().equals(cls)) {
                finishActivity(activity.get().hashCode());
            }
        }
    }

}
