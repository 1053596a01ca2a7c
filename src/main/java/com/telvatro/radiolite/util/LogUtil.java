package com.telvatro.radiolite.util;

import android.util.Log;

/**
 * Each two-argument level method passes the matching android.util.Log priority to showLog, so
 * output for every level goes through one method.
 */
public class LogUtil {

    public static void i(String str1, String str2) {
        showLog(Log.INFO, str1, str2);
    }

    public static void d(String str1, String str2) {
        showLog(Log.DEBUG, str1, str2);
    }

    public static void v(String str1, String str2) {
        showLog(Log.VERBOSE, str1, str2);
    }

    public static void w(String str1, String str2) {
        showLog(Log.WARN, str1, str2);
    }

    public static void e(String tag, String str) {
        showLog(Log.ERROR, tag, str);
    }

    public static void e(String str1, String str2, Throwable cause) {
    }

    private static void showLog(int priority, String tag, String msg) {
    }
}
