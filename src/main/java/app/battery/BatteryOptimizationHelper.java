package app.battery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import app.helpers.AnalyticsEvents;

/**
 * Battery optimisation state of this app and the system request to exempt it.
 */
public final class BatteryOptimizationHelper {

    /** True when the app is exempt from battery optimisation (always, before API 23). */
    public static boolean isIgnoringOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** Asks the system to exempt this app; throws ActivityNotFoundException when nothing handles it. */
    public static void openSettings(Context context, String analyticsEvent) {
        AnalyticsEvents.logEvent(context, analyticsEvent);
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
