package app.helpers;

import com.google.android.gms.ads.initialization.InitializationStatus;

public abstract class CallbackStubs {
    /**
     * Ignores the listener; any value, including null, is accepted.
     */
    public static void handle(InitializationStatus listener) {
        // Intentionally a no-op.
    }
}
