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
 * Nothing is sent: what it is given is kept in memory, and the three getters at the end (which
 * the SDK does not have) let tests read it.
 */
public class FirebaseAnalytics {

    /** One logged event; params may be null. */
    public static final class Event {
        public final String name;
        public final Bundle params;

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

    // stand-in only: what was kept

    public synchronized List<Event> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }
}
