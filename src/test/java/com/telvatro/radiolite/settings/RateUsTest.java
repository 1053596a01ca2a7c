/*
 * Tests SettingsActivity.showRatingDialog: which prompt it shows for a stored preference_rate_us
 * status, and what each button writes back. setUp loads the catalogue, turns on the rate-us
 * setting, stores an app-open count of 7 and builds the activity. prompt writes a status, shows
 * the dialog and returns the fragment under the given tag. status() idles the main looper before
 * reading, so queued click work has run.
 */
package com.telvatro.radiolite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.activities.SettingsActivity;
import com.telvatro.radiolite.managers.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rate-us prompt: which dialog showRatingDialog picks, and what each button stores. */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private SharedPreferences prefs;
    private SettingsActivity activity;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.loadCatalogue(context);
        SettingsManager.getInstance().getSettings().setShowRateUs(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the count is stored before the activity is built.
        prefs.edit().putLong("key_app_open_count", 7).commit();
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Shows the prompt for a stored status and returns the dialog shown under the tag, if any. */
    private DialogFragment prompt(String status, String tag) {
        // A status is either a bare millisecond timestamp or a timestamp followed by
        // "RESET_LATER"; the tests use each form.
        prefs.edit().putString("preference_rate_us", status).commit();
        activity.showRatingDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when no dialog was shown under that tag.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String status() {
        shadowOf(Looper.getMainLooper()).idle();
        return prefs.getString("preference_rate_us", "");
    }

    @Test
    public void laterOnThePrimaryPromptStoresTheTime() {
        long now = System.currentTimeMillis();
        // A plain timestamp four days old brings up the primary prompt.
        DialogFragment primary = prompt(String.valueOf(now - 4 * DAY), "RateUsPrimaryDialog");
        primary.getView().findViewById(R.id.rate_us_primary_rate_later).performClick();
        // Later replaces the status with a timestamp no earlier than the start of the test.
        assertTrue(Long.parseLong(status()) >= now);
    }

    @Test
    public void rateNowOnThePrimaryPromptStoresDoneAndOpensTheStore() {
        DialogFragment primary = prompt(String.valueOf(System.currentTimeMillis() - 4 * DAY), "RateUsPrimaryDialog");
        primary.getView().findViewById(R.id.rate_us_primary_rate_now).performClick();
        assertEquals("DONE", status());
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store is opened through a market: URI for this app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getData().toString());
    }

    @Test
    public void noOnTheSecondaryPromptStoresNoAndAsksForFeedback() {
        // A seven-day-old timestamp with "RESET_LATER" appended brings up the secondary prompt
        // instead.
        DialogFragment secondary = prompt((System.currentTimeMillis() - 7 * DAY) + "RESET_LATER", "RateUsSecondaryDialog");
        assertNotNull(secondary);
        secondary.getView().findViewById(R.id.rate_us_secondary_rate_no).performClick();
        assertEquals("NO", status());
        View feedback = activity.getSupportFragmentManager().findFragmentByTag("FeedbackDialog").getView();
        // The feedback dialog shows the rating request as its text and hides its title view.
        assertEquals(activity.getString(R.string.please_take_a_movement_rating),
                ((TextView) feedback.findViewById(R.id.feedback_text_view)).getText().toString());
        assertEquals(View.GONE, feedback.findViewById(R.id.feedback_text_view_title).getVisibility());
    }

    @Test
    public void laterOnTheSecondaryPromptIsTagged() {
        DialogFragment secondary = prompt((System.currentTimeMillis() - 7 * DAY) + "RESET_LATER", "RateUsSecondaryDialog");
        secondary.getView().findViewById(R.id.rate_us_secondary_rate_later).performClick();
        // Later on the secondary prompt keeps the "RESET_LATER" suffix on the new status.
        assertTrue(status().endsWith("RESET_LATER"));
    }
}
