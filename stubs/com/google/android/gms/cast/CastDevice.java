/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * finds and drives cast devices on the network: no such device can be had here, and the library works
 * only through Google Play services on a device. There is never a cast device nor a session. Only the
 * members the app calls are here.
 */
package com.google.android.gms.cast;

/** A cast receiver device; none is ever found here, so nothing makes one. */
public abstract class CastDevice {

    public abstract String getFriendlyName();
}
