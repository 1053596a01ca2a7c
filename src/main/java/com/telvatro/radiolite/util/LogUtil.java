/*
 * Wraps Android log priorities behind short static methods named after each level. The
 * two-argument methods each pass their matching android.util.Log priority constant, with the tag
 * and message, to one private helper.
 */
package com.telvatro.radiolite.util;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        showLog(Log.INFO, tag, msg);
    }

    public static void d(String tag, String msg) {
        showLog(Log.DEBUG, tag, msg);
    }

    public static void v(String tag, String msg) {
        showLog(Log.VERBOSE, tag, msg);
    }

    public static void w(String tag, String msg) {
        showLog(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        showLog(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable cause) {
    }

    /**
     * This is the single helper the five two-argument methods funnel through, so output handling
     * for those levels is decided here.
     */
    private static void showLog(int priority, String tag, String msg) {
    }
}
