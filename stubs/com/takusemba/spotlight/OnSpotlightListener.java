/*
 * Stand-in for the Spotlight highlight overlay (com.takusemba.spotlight, com.github.takusemba:spotlight),
 * which the package registry does not serve. It dims the window except a circle around the target
 * view, with an optional overlay view on top, until finish(). The app holds a Spotlight and calls
 * finish(); the Builder / Target / OnSpotlightListener members are those the highlight helper that
 * starts it needs (app.battery.HighlightHelper), under the library's names.
 */
package com.takusemba.spotlight;

public interface OnSpotlightListener {
    void onStarted();

    void onEnded();
}
