package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database SDK (com.google.firebase:firebase-database), which
 * needs Google's backend, Play services and an init provider that Robolectric never runs.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
