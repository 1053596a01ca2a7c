/*
 * Checks, under Robolectric, how the radio player's options menu and playback events push the user
 * toward exempting the app from battery optimisation. Setup loads the catalogue, selects the first
 * station through the shared playback controller, binds the radio service, brings the player
 * activity up and drains the main looper. Each test then drives the activity directly through menu
 * callbacks, media session states or a back press. It reads the outcome from the intents the
 * shadowed activity recorded, the preference flags and the decor view's children. Exemption is
 * simulated on the shadow PowerManager and picked up by a pause and resume.
 */
package com.telvatro.radiolite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.DialogFragment;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.activities.BatteryOptimizationActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.PreferenceHelper;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RadioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** The radio player's repair item and its first-time prompts, while the app is battery-optimised. */
@RunWith(RobolectricTestRunner.class)
public class RepairMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RadioService service;
    private ActivityController<RadioPlayerActivity> controller;
    private RadioPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.loadCatalogue(app);
        PlaybackController.getInstance().selectPlayable(app, (Station) RadioManager.getInstance().getAllStations().get(0));
        service = TestSupport.bindRadioService();
        controller = Robolectric.buildActivity(RadioPlayerActivity.class).setup();
        activity = controller.get();
        // Runs whatever setup posted to the main thread, so each test starts from a settled
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inflates the activity's menu into a fresh standalone MenuBuilder. The first test relies on
     * the activity itself later changing the visibility of the item returned here.
     */
    private MenuItem repairItem() {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.menu_repair);
    }

    /**
     * Each call removes one intent recorded by the shadow activity and returns null once none are
     * left, so successive calls read successive starts.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void repairItemOpensTheRequestThenHidesOnceExempt() {
        MenuItem repair = repairItem();
        assertTrue(repair.isVisible());
        activity.onOptionsItemSelected(repair);
        Intent request = started();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + app.getPackageName(), request.getData().toString());

        // Marks the package as exempt and then cycles pause and resume, so the activity checks the
        // exemption again and hides the item it already holds.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        controller.pause().resume();
        assertFalse(repair.isVisible());
    }

    @Test
    public void withoutTheSystemRequestTheIssueDialogOffersBothRemedies() {
        MenuItem repair = repairItem();
        int[] buttons = {R.id.radio_issue_go_to_battery_optimize, R.id.radio_issue_go_to_app_settings};
        for (int button : buttons) {
            // With activity checking on, Robolectric throws for any intent no activity resolves,
            // so the system request fails and the player falls back to the issue dialog. Checking
            // is turned off again before the button is clicked, so the remedy's intent is recorded
            // even though nothing resolves it.
            shadowOf(app).checkActivities(true);
            activity.onOptionsItemSelected(repair);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(app).checkActivities(false);
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RadioIssueDialog");
            dialog.getView().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each pass starts one remedy. Both are read back here, the app details screen first and
        // the battery help screen second.
        Intent details = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getData().toString());
        assertEquals(BatteryOptimizationActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void firstPlayOpensTheRequestAndALaterPlayHighlightsTheItemOnce() throws Exception {
        // The service's session is private, so it is reached by reflection and its playback state
        // is set as if the service had reported it.
        Field field = RadioService.class.getDeclaredField("mediaSession");
        field.setAccessible(true);
        MediaSessionCompat session = (MediaSessionCompat) field.get(service);
        session.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started().getAction());
        // The first play opens the system request once and records that fact, so later plays do
        // not open it again.
        assertTrue(PreferenceHelper.getBooleanPref(activity, "KEY_FIRST_IS_BATTERY_WARNING_SHOWN"));

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int views = decor.getChildCount();
        PlaybackController.getInstance().setInterrupted(false);
        session.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PAUSED, 0, 1f).build());
        session.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 1f).build());
        shadowOf(Looper.getMainLooper()).idle();
        // The highlight is added as exactly one extra child of the decor view and is marked as
        // shown.
        assertEquals(views + 1, decor.getChildCount());
        assertTrue(PreferenceHelper.getBooleanPref(activity, "KEY_FIRST_IS_BATTERY_SPOTLIGHT_SHOWN"));

        // Back first removes the highlight and is consumed there, so the activity keeps running.
        activity.onBackPressed();
        assertEquals(views, decor.getChildCount());
        assertFalse(activity.isFinishing());
    }
}
