/*
 * Gives the PendingIntent flag sets used across the app, adding FLAG_IMMUTABLE on API 31 and
 * above, where every PendingIntent must state its mutability.
 */
package app.helpers;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentFlags {
    public static final PendingIntentFlags INSTANCE = new PendingIntentFlags();

    private PendingIntentFlags() {
    }

    public final int getPendingFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * FLAG_NO_CREATE makes PendingIntent lookups return null when no match exists, so this set
     * checks for an existing intent without creating one.
     */
    public final int getLookupFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_NO_CREATE;
    }

}
