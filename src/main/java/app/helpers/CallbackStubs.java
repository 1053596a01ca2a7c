package app.helpers;

public abstract class CallbackStubs {
    /**
     * Ignores the listener; any value, including null, is accepted.
     */
    public static void handle(d6.b_2 listener) {
        // Intentionally a no-op.
    }
}
