package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics), which needs
 * Google's backend, Play services and an init provider that Robolectric never runs.
 *
 * Nothing is sent: what it is given is kept in memory.
 */
public class FirebaseAnalytics {

    /** One logged event; params may be null. */
    private static final class Event {
        final String name;
        final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<Event> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String currentScreen;

    private FirebaseAnalytics() {
    }

    /** One instance per process; the context is not needed here. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /** Removed from the SDK since; kept because callers still use it. */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }
}
