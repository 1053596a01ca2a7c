/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * finds and drives cast devices on the network: no such device can be had here, and the library works
 * only through Google Play services on a device. There is never a cast device nor a session. Only the
 * members the app calls are here.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

/** Sets up the app's cast button, a menu item with a MediaRouteActionProvider. */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /**
     * Points the item's route button at the devices that run the app's receiver: the provider shows
     * the item only while such a device is found, so here it stays hidden.
     */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        String receiver = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        provider.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(receiver)).build());
        return item;
    }
}
