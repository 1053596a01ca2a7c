package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which needs
 * Google's backend, Play services and an init provider that Robolectric never runs.
 *
 * No message ever arrives from a server: a test calls onMessageReceived / onNewToken itself.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
