/*
 * Writes Android log lines whose tag names the calling class (without its package), the calling
 * method and the calling line, taken from a stack trace captured on each call.
 */
package com.velvatra.commonlib.applib.xutils.common;

import android.util.Log;

/**
 * 日志工具，标签为调用处的"类名.方法名(L:行号)"。
 */
public class LogUtils {

    private LogUtils() {
    }

    private static String tag() {
        // Index 0 is tag() and index 1 is i or e, so index 2 is their caller. This holds only
        // while tag() is called directly from those methods.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }

    public static void i(String content) {
        // String.valueOf turns a null message into "null".
        Log.i(tag(), String.valueOf(content));
    }

    public static void e(String content) {
        Log.e(tag(), String.valueOf(content));
    }

    public static void e(String content, Throwable tr) {
        Log.e(tag(), String.valueOf(content), tr);
    }
}
