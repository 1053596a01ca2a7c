/*
 * Level-named logging entry points that all route to writeLog, which discards every message;
 * logException also ignores its throwable, so no call produces output.
 */
package app.helpers;

import android.util.Log;

public abstract class AppLog {
    public static void debug(String tag, String message) {
        writeLog(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        writeLog(Log.INFO, tag, message);
    }

    public static void error(String tag, String message) {
        writeLog(Log.ERROR, tag, message);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        // Intentionally a no-op.
    }

    private static void writeLog(int priority, String tag, String message) {
        // Logging is disabled; messages are discarded.
    }
}
