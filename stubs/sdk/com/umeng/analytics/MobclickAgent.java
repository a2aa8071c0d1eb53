/*
 * Stand-in for the Umeng analytics SDK (not served by any registry): it sends nothing anywhere.
 * It keeps what it is told in memory (the pages open now, the counts of page views and events)
 * and writes each call to the debug log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static final List<String> openPages = new ArrayList<String>();
    private static final Map<String, Integer> pageViews = new HashMap<String, Integer>();
    private static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();
    private static long sessionContinueMillis = 30 * 1000;
    private static int resumedActivities;

    private MobclickAgent() {
    }

    private static void count(Map<String, Integer> counts, String key) {
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
    }

    public static synchronized void onPageStart(String page) {
        openPages.add(page);
        count(pageViews, page);
        Log.d(TAG, "onPageStart " + page);
    }

    public static synchronized void onPageEnd(String page) {
        openPages.remove(page);
        Log.d(TAG, "onPageEnd " + page);
    }

    public static synchronized void onResume(Context context) {
        resumedActivities++;
    }

    public static synchronized void onPause(Context context) {
        resumedActivities = Math.max(0, resumedActivities - 1);
    }

    public static synchronized void onEvent(Context context, String eventId, String label) {
        count(eventCounts, eventId);
        Log.d(TAG, "onEvent " + eventId + " " + label);
    }

    /** How long the app may be in the background before a return starts a new session. */
    public static synchronized void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    /** Called before the process is killed; the stand-in has nothing to save. */
    public static synchronized void onKillProcess(Context context) {
        openPages.clear();
        resumedActivities = 0;
    }
}
