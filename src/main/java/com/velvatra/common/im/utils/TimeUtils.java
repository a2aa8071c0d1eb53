package com.velvatra.common.im.utils;

import com.velvatra.common.im.constants.TimeInterval;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of chat messages (milliseconds).
 */
public class TimeUtils {

    private static final long ONE_MINUTE = 60 * 1000L;

    private TimeUtils() {
    }

    /**
     * The time in the pattern, e.g. "HH:mm" or "昨天 HH:mm" (quoted literals are not needed for
     * Chinese text).
     */
    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * How a message at time is to be labelled, given the message before it at lastTime: within a
     * minute of it (no label), or by the day of time relative to today: today, yesterday, earlier
     * this year, or an earlier year.
     */
    public static TimeInterval verifyTimeInterval(long lastTime, long time) {
        if (Math.abs(time - lastTime) < ONE_MINUTE) {
            return TimeInterval.MINUTE_WITHIN;
        }
        Calendar today = Calendar.getInstance();
        Calendar msg = Calendar.getInstance();
        msg.setTimeInMillis(time);
        if (today.get(Calendar.YEAR) == msg.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == msg.get(Calendar.DAY_OF_YEAR)) {
            return TimeInterval.DAY_WITHIN;
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == msg.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == msg.get(Calendar.DAY_OF_YEAR)) {
            return TimeInterval.YESTERDAY;
        }
        if (today.get(Calendar.YEAR) == msg.get(Calendar.YEAR)) {
            return TimeInterval.TWO_DAY_ABOVE;
        }
        return TimeInterval.YEAR_ABOVE;
    }
}
