/*
 * Callbacks from HighlightHelper.show: the started Spotlight, then its dismissal.
 */
package app.battery;

import com.takusemba.spotlight.Spotlight;

public interface HighlightListener {
    void onDismissed();

    void onShown(Spotlight spotlight);
}
