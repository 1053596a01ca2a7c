package com.google.firebase.analytics.ktx;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.ktx.Firebase;

/**
 * Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics), which needs
 * Google's backend, Play services and an init provider that Robolectric never runs.
 *
 * The Kotlin extension property Firebase.analytics, as Java sees it.
 */
public final class AnalyticsKt {

    private AnalyticsKt() {
    }

    public static FirebaseAnalytics getAnalytics(Firebase firebase) {
        return FirebaseAnalytics.getInstance(null);
    }
}
