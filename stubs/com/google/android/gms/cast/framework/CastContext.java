/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * finds and drives cast devices on the network: no such device can be had here and the package registry
 * does not serve the library. There is never a cast device nor a session. Only the members the app
 * calls are here.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** One per process, as in the SDK. No device is ever found, so the cast state never changes. */
public class CastContext {

    private static CastContext sharedInstance;

    private final SessionManager sessionManager = new SessionManager();
    private final List<CastStateListener> castStateListeners = new ArrayList<>();

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** Kept, but never called: with no device the state stays NO_DEVICES_AVAILABLE. */
    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }
}
