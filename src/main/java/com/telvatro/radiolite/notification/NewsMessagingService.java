/*
 * Handles Firebase Cloud Messaging data messages and ignores messages with an empty data payload.
 * A message carrying CONFIG_STATE either zeroes the stored radio config version or raises a
 * remote-config-change flag. Otherwise a "data" entry is passed as a JSON string to a one-time
 * WorkManager job that runs NewsNotificationWork. Each new token re-subscribes the app to two
 * topics.
 */
package com.telvatro.radiolite.notification;

import app.helpers.AppLog;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.telvatro.radiolite.managers.PreferenceHelper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class NewsMessagingService extends FirebaseMessagingService {

    private static final String TAG = NewsMessagingService.class.getSimpleName();

    private void scheduleNewsNotification(String jsonData) {
        // A null or empty payload schedules nothing.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        Data inputData = NewsNotificationWork.buildInputData(jsonData);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(NewsNotificationWork.class)
                .setInputData(inputData)
                .build();
        WorkManager.getInstance(getApplicationContext()).enqueue(request);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        if(remoteMessage.getData().isEmpty()) {
            return;
        }

        AppLog.debug(TAG, "Message data payload: " + remoteMessage.getData());

        if(remoteMessage.getData().containsKey("CONFIG_STATE")) {
            // Any other CONFIG_STATE value, including a null one, sets the change flag instead.
            if("CONFIG_STATE_RADIO".equals(remoteMessage.getData().get("CONFIG_STATE"))) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putLong("key_radio_config_version", 0L).apply();
            } else {
                PreferenceHelper.putBooleanPref(this, "key_remote_config_state_change", true);
            }
        } else if (remoteMessage.getData().containsKey("data")) {
            scheduleNewsNotification(remoteMessage.getData().get("data"));
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Subscriptions are renewed each time a token is issued.
        FirebaseMessaging.getInstance().subscribeToTopic("PUSH_RC");
        FirebaseMessaging.getInstance().subscribeToTopic("general");
    }

}
