package com.google.firebase.ktx;

/**
 * Stand-in for the Firebase Kotlin extensions (com.google.firebase:firebase-common-ktx), part of
 * the Firebase SDK, which needs Google's backend, Play services and an init provider that
 * Robolectric never runs.
 *
 * The Kotlin object Firebase, as Java sees it: the receiver of the extension properties.
 */
public final class Firebase {

    public static final Firebase INSTANCE = new Firebase();

    private Firebase() {
    }
}
