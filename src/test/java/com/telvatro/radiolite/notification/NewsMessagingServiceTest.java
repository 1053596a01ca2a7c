/*
 * Tests NewsMessagingService by calling its token and message handlers directly on a service built
 * by Robolectric. Before each test, WorkManager is set up with a SynchronousExecutor so enqueued
 * work runs at once and its final state can be read without waiting. The work database is closed
 * after each test.
 */
package com.telvatro.radiolite.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The push handler as Android calls it, and the worker it enqueues. */
@RunWith(RobolectricTestRunner.class)
public class NewsMessagingServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NewsMessagingService service;

    @Before
    public void start() {
        // The test WorkManager must exist before the service or the test calls
        // WorkManager.getInstance. The synchronous executor is why dataMessageRunsTheWorker can
        // expect SUCCEEDED right away.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        service = Robolectric.setupService(NewsMessagingService.class);
    }

    @After
    public void closeWorkManager() {
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    /**
     * Builds a RemoteMessage whose data holds the single given key and value.
     */
    private static RemoteMessage message(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return new RemoteMessage(bundle);
    }

    @Test
    public void newTokenSubscribesTheTopics() {
        // containsAll allows other topics besides the two checked.
        service.onNewToken("token");
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().containsAll(List.of("PUSH_RC", "general")));
    }

    @Test
    public void radioConfigStateForcesARefetch() {
        // Starts from version 7 so that the reset is visible. Reading with a default of -1 tells a
        // stored 0 apart from a removed key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("key_radio_config_version", 7L).apply();
        service.onMessageReceived(message("CONFIG_STATE", "CONFIG_STATE_RADIO"));
        assertEquals(0L, PreferenceManager.getDefaultSharedPreferences(context).getLong("key_radio_config_version", -1L));
    }

    @Test
    public void dataMessageRunsTheWorker() throws Exception {
        service.onMessageReceived(message("data", "{\"title\":\"News\"}"));
        // WorkManager tags each request with its worker's class name, so this finds the work
        // enqueued for the data message.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag(NewsNotificationWork.class.getName()).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
    }
}
