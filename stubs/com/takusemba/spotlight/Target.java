/*
 * Stand-in for the Spotlight highlight overlay (com.takusemba.spotlight, com.github.takusemba:spotlight),
 * which the package registry does not serve. It dims the window except a circle around the target
 * view, with an optional overlay view on top, until finish(). The app holds a Spotlight and calls
 * finish(); the Builder / Target / OnSpotlightListener members are those the highlight helper that
 * starts it needs (app.battery.HighlightHelper), under the library's names.
 */
package com.takusemba.spotlight;

import android.view.View;

/** What is highlighted: a circle round the anchor view's centre, taken when setAnchor is called. */
public final class Target {

    final float anchorX;
    final float anchorY;
    final float radius;
    final View overlay;

    private Target(Builder builder) {
        this.anchorX = builder.anchorX;
        this.anchorY = builder.anchorY;
        this.radius = builder.radius;
        this.overlay = builder.overlay;
    }

    public static final class Builder {
        private float anchorX;
        private float anchorY;
        private float radius;
        private View overlay;

        public Builder setAnchor(View view) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            anchorX = location[0] + view.getWidth() / 2f;
            anchorY = location[1] + view.getHeight() / 2f;
            radius = Math.max(view.getWidth(), view.getHeight()) / 2f;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Target build() {
            return new Target(this);
        }
    }
}
