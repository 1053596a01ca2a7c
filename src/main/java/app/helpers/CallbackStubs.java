package app.helpers;

import com.google.android.gms.ads.initialization.InitializationStatus;

public abstract class CallbackStubs {
    /**
     * Ignores the status; any value, including null, is accepted.
     */
    public static void handle(InitializationStatus status) {
        // Intentionally a no-op.
    }
}
