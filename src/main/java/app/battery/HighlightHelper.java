/*
 * Builds a one-target Spotlight overlay whose content is a centred white hint text, and reports
 * its start and end to a HighlightListener. The listener gets the Spotlight instance on start, so
 * it can end the overlay itself.
 */
package app.battery;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.takusemba.spotlight.OnSpotlightListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.Target;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

/**
 * Highlights one view with a Spotlight overlay and a short hint; a tap on the overlay ends it.
 */
public final class HighlightHelper {

    public static void show(Activity activity, View target, HighlightListener listener) {
        TextView hint = new TextView(activity);
        hint.setText(R.string.turn_off_battery_opti);
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        // A one-element array, because the listener and the click lambda are created before the
        // Spotlight exists and Java lets them capture only effectively final locals; they read the
        // slot when they run.
        Spotlight[] spotlight = new Spotlight[1];
        spotlight[0] = new Spotlight.Builder(activity)
                .setTargets(new Target.Builder().setAnchor(target).setOverlay(hint).build())
                .setOnSpotlightListener(new OnSpotlightListener() {
                    @Override
                    public void onStarted() {
                        listener.onShown(spotlight[0]);
                    }

                    @Override
                    public void onEnded() {
                        listener.onDismissed();
                    }
                })
                .build();
        // Finishing here leads to onEnded above, so a tap reaches listener.onDismissed.
        hint.setOnClickListener(v -> spotlight[0].finish());
        spotlight[0].start();
    }
}
