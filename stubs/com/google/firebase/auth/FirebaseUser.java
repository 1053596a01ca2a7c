package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which needs Google's
 * backend, Play services and an init provider that Robolectric never runs.
 */
public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
