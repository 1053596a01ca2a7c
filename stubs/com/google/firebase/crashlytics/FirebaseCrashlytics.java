package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which needs
 * Google's backend, Play services and an init provider that Robolectric never runs.
 *
 * Nothing is sent: what it is given is kept in memory.
 */
public class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private final List<Throwable> exceptions = new ArrayList<>();
    private final Map<String, String> customKeys = new HashMap<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void recordException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
