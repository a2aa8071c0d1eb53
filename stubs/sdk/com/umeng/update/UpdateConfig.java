/*
 * Stand-in for the Umeng update SDK (not served by any registry): its debug switch.
 */
package com.umeng.update;

public class UpdateConfig {

    private static volatile boolean debug;

    private UpdateConfig() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
