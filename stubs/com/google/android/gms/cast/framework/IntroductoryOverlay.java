/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * finds and drives cast devices on the network: no such device can be had here, and the library works
 * only through Google Play services on a device. There is never a cast device nor a session. Only the
 * members the app calls are here.
 */
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The one-time introduction to the cast button. Here it is a full-window layer in the overlay colour
 * with the title text (the menu item itself is not circled), which a tap removes; with setSingleTime
 * it is shown once per install.
 */
public interface IntroductoryOverlay {

    void show();

    class Builder {
        private static final String PREF_SHOWN = "googlecast-introOverlayShown";

        private final Activity activity;
        private String titleText;
        private int overlayColor;
        private boolean singleTime;

        public Builder(Activity activity, MenuItem menuItem) {
            this.activity = activity;
        }

        public Builder setTitleText(int stringResource) {
            titleText = activity.getString(stringResource);
            return this;
        }

        public Builder setOverlayColor(int colorResId) {
            overlayColor = activity.getColor(colorResId);
            return this;
        }

        public Builder setSingleTime() {
            singleTime = true;
            return this;
        }

        public IntroductoryOverlay build() {
            return this::show;
        }

        private void show() {
            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Activity.MODE_PRIVATE);
            if (singleTime) {
                if (prefs.getBoolean(PREF_SHOWN, false)) {
                    return;
                }
                prefs.edit().putBoolean(PREF_SHOWN, true).apply();
            }
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            TextView overlay = new TextView(activity);
            overlay.setText(titleText);
            overlay.setTextColor(Color.WHITE);
            overlay.setBackgroundColor(overlayColor);
            overlay.setGravity(Gravity.CENTER);
            overlay.setOnClickListener(root::removeView);
            root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
