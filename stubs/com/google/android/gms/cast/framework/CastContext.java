/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * finds and drives cast devices on the network: no such device can be had here, and the library works
 * only through Google Play services on a device. There is never a cast device nor a session. Only the
 * members the app calls are here.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** One per process, as in the SDK. No device is ever found, so the cast state never changes. */
public class CastContext {

    private static CastContext sharedInstance;

    private static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private final SessionManager sessionManager = new SessionManager();
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private final CastOptions castOptions;

    private CastContext(CastOptions castOptions) {
        this.castOptions = castOptions;
    }

    /**
     * The first call creates the OptionsProvider that the app's manifest names; without one it
     * throws IllegalStateException.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            try {
                Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                String name = metaData == null ? null : metaData.getString(OPTIONS_PROVIDER_KEY);
                if (name == null) {
                    throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider "
                            + "must be provided as a metadata in the AndroidManifest.xml with key " + OPTIONS_PROVIDER_KEY);
                }
                OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
                sharedInstance = new CastContext(provider.getCastOptions(context.getApplicationContext()));
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
        }
        return sharedInstance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /** Kept, but never called: with no device the state stays NO_DEVICES_AVAILABLE. */
    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }
}
