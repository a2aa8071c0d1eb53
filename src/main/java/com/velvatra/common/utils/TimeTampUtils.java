package com.velvatra.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The current date parts for pickers, and conversions between time stamps and text.
 */
public class TimeTampUtils {

    public static final String PATTERN_FULL = "yyyy-MM-dd HH:mm:ss";

    private TimeTampUtils() {
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * Now as "HH:mm:ss".
     */
    public static String getHmsFTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getYMdTime() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" (fields may be unpadded, e.g. "2021-3-5 9:05:00") to milliseconds;
     * 0 when the text does not parse.
     */
    public static long getStringToLongTime(String time) {
        if (time == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(PATTERN_FULL, Locale.getDefault()).parse(time.trim()).getTime();
        } catch (ParseException e) {
            LogUtils.e("TimeTampUtils", "无法解析时间：" + time);
            return 0;
        }
    }

    /**
     * A time stamp in milliseconds (a number or numeric text) as "yyyy-MM-dd HH:mm:ss"; null when
     * there is none, so callers can show their own placeholder.
     */
    public static String getLongToStirngTime(Object time) {
        long millis = toMillis(time);
        if (millis <= 0) {
            return null;
        }
        return new SimpleDateFormat(PATTERN_FULL, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * How long ago a time was: "刚刚", "5分钟前", "3小时前", "2天前", or the date for anything
     * older than a week. Takes milliseconds or "yyyy-MM-dd HH:mm:ss" text; other text is shown as
     * it is.
     */
    public static String timeUtil(Object time) {
        if (time == null) {
            return "";
        }
        long millis = toMillis(time);
        if (millis <= 0) {
            millis = getStringToLongTime(time.toString());
        }
        if (millis <= 0) {
            return time.toString();
        }
        long diff = System.currentTimeMillis() - millis;
        long minute = 60 * 1000L;
        long hour = 60 * minute;
        long day = 24 * hour;
        if (diff < minute) {
            return "刚刚";
        } else if (diff < hour) {
            return diff / minute + "分钟前";
        } else if (diff < day) {
            return diff / hour + "小时前";
        } else if (diff < 7 * day) {
            return diff / day + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    private static long toMillis(Object time) {
        if (time == null) {
            return 0;
        }
        if (time instanceof Number) {
            return ((Number) time).longValue();
        }
        String text = time.toString().trim();
        if (text.length() == 0) {
            return 0;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return 0;
            }
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
