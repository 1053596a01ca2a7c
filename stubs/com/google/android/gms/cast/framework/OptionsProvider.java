/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * finds and drives cast devices on the network: no such device can be had here, and the library works
 * only through Google Play services on a device. There is never a cast device nor a session. Only the
 * members the app calls are here.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * Implemented by the app and named in its manifest under OPTIONS_PROVIDER_CLASS_NAME; CastContext
 * creates it once and asks it for the options.
 */
public interface OptionsProvider {

    CastOptions getCastOptions(Context context);
}
