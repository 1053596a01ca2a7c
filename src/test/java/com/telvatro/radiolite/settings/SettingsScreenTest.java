/*
 * Exercises the settings screen row by row under Robolectric. Each test clicks a preference by its
 * key string, drains the main looper and then checks the intent started, the dialog shown, the
 * preferences stored or the files removed. Setup loads the sample catalogue and registers a
 * chooser activity with the shadow package manager. It then builds SettingsActivity, whose
 * SettingsFragment sits in android.R.id.content. The helpers share one flow: click acts and idles,
 * started pops a recorded intent, chosen unwraps a chooser and confirm presses the newest alert
 * dialog's positive button. dialog looks up a child of the settings fragment by tag, and touch
 * seeds the files the clearing rows must remove.
 */
package com.telvatro.radiolite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.activities.BatteryOptimizationActivity;
import com.telvatro.radiolite.activities.SettingsActivity;
import com.telvatro.radiolite.activities.SplashScreenActivity;
import com.telvatro.radiolite.activities.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.ui2.SettingsFragment;

/** Every row of the settings screen, opened behind the splash with the sample catalogue. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Context context;
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        TestSupport.loadCatalogue(context);
        // a device has the system chooser, which the mail and share rows check for
        ComponentName chooser = new ComponentName("android", "android.ChooserActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chooser);
        // Implicit activity intents resolve only to filters that carry CATEGORY_DEFAULT, so the
        // chooser filter needs it to be found.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        // The cast fails if anything other than SettingsFragment fills the content view.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The key argument is the string resource that names the preference. Idling afterwards lets
     * anything the click posts run before the asserts.
     */
    private void click(int key) {
        fragment.findPreference(activity.getString(key)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails unless the wrapper is a chooser, then returns the intent it carries so the test can
     * check the real action.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Takes the alert dialog Robolectric saw shown most recently, so it must be called right after
     * the row that opens it.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialogs belong to the settings fragment's child manager, not the activity's. An unknown
     * tag gives null, and the test then fails on getView.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void contactRateAndShareRowsOpenTheirIntents() {
        click(R.string.key_contact_us);
        Intent mail = chosen(started());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@radio.example?subject=Radio Indonesia", mail.getData().toString());
        // No MIME type, so mail apps that take only the mailto scheme match it.
        assertNull(mail.getType());

        // The store link is started directly, with no chooser around it.
        click(R.string.key_rate);
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), store.getData().toString());

        click(R.string.key_share_selection_preference);
        Intent share = chosen(started());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I listen to radio with this app: http://127.0.0.1:8089/share",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webPagesOpenTheirAssetUnderTheirTitle() throws Exception {
        // The rows pair each key with the title its page must show. The pages array is matched to
        // them by index, so both must stay in the same order.
        int[][] rows = {{R.string.key_legal, R.string.legal}, {R.string.key_privacy_policy, R.string.privacy_policy},
                {R.string.key_disclaimer, R.string.disclaimer}, {R.string.key_copy_right_content, R.string.copy_right}};
        String[] pages = {"legal.html", "privacy_policy.html", "disclaimer.html", "copy_right.html"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i][0]);
            Intent intent = started();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            // Building the page from the recorded intent carries its extras, so the title and URL
            // come from what the row sent.
            WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(activity.getString(rows[i][1]), page.getTitle().toString());
            WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            // Opening the asset proves the file ships in the assets. open throws if it is missing,
            // which fails the test.
            page.getAssets().open(pages[i]).close();
        }
    }

    @Test
    public void switchesAreStored() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        click(R.string.key_auto_start_player);
        click(R.string.ket_pause_instead_of_ducking);
        // Both reads default to false, so the asserts pass only if one click each stored true.
        assertTrue(prefs.getBoolean(activity.getString(R.string.key_auto_start_player), false));
        assertTrue(prefs.getBoolean(activity.getString(R.string.ket_pause_instead_of_ducking), false));
    }

    @Test
    public void clearPodcastCacheThenRecordings() throws Exception {
        File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Seeds one file in each place. The podcast row must remove the cache chunk and the
        // downloaded episode but leave the recording, which only the next row removes.
        File cache = touch(new File(context.getCacheDir(), "podcast/p1/chunk"));
        File episode = touch(new File(downloads, "podcast/p1/e1.mp3"));
        File record = touch(new File(downloads, "radio/r1.dat"));

        click(R.string.key_podcast_cache);
        confirm();
        assertFalse(cache.exists());
        assertFalse(episode.exists());
        assertTrue(record.exists());
        assertEquals("All cleared", ShadowToast.getTextOfLatestToast());

        click(R.string.key_clear_recorded);
        confirm();
        assertFalse(record.exists());
    }

    @Test
    public void clearApplicationDataThenTheSplash() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Writes a preference first, so the empty map after the confirm proves preferences were
        // wiped and not merely never written.
        prefs.edit().putString("key_radios_favorites", "[\"a\"]").commit();
        File cache = touch(new File(context.getCacheDir(), "podcast/p1/chunk"));

        click(R.string.key_clear_cache);
        confirm();
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(cache.exists());
        Intent splash = started();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        // Masks out the other flags, so only the presence of NEW_TASK and CLEAR_TASK is checked.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                splash.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void feedbackRefusesEmptyTextThenMails() {
        click(R.string.key_feedback);
        View view = dialog("FeedbackDialog").getView();
        view.findViewById(R.id.feedback_submit).performClick();
        assertEquals("Please enter your feedback", ShadowToast.getTextOfLatestToast());
        // Empty text gives only a toast and starts nothing.
        assertNull(started());

        ((EditText) view.findViewById(R.id.feedback_edit_text)).setText("  it stops  ");
        view.findViewById(R.id.feedback_submit).performClick();
        Intent mail = chosen(started());
        assertEquals("Radio Indonesia - Experiencing Problem", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The surrounding spaces are trimmed before the text goes into the mail body. Afterwards
        // the dismiss button is relabelled Done.
        assertEquals("it stops", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Done", ((Button) view.findViewById(R.id.feedback_no_thanks)).getText().toString());
    }

    @Test
    public void suggestionRefusesShortFieldsThenMails() {
        click(R.string.key_suggest_new_radio_podcast);
        View view = dialog("SuggestionDialog").getView();
        ((EditText) view.findViewById(R.id.suggestion_et_name)).setText(" a ");
        // The name is only spaces around one letter and the website is empty, so each field shows
        // its own error and no mail starts.
        view.findViewById(R.id.suggestion_button_submit).performClick();
        assertEquals("A name is required", ((TextInputLayout) view.findViewById(R.id.suggestion_til_name)).getError().toString());
        assertEquals("A website is required", ((TextInputLayout) view.findViewById(R.id.suggestion_til_website)).getError().toString());
        assertNull(started());

        ((EditText) view.findViewById(R.id.suggestion_et_name)).setText("Jazz FM");
        ((EditText) view.findViewById(R.id.suggestion_et_website)).setText("jazz.example");
        view.findViewById(R.id.suggestion_button_submit).performClick();
        Intent mail = chosen(started());
        assertEquals("Radio Indonesia - New Suggestion", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The stream URL is optional. Left empty, its label still appears with nothing after it.
        assertEquals("NAME: Jazz FM\nWEBSITE: jazz.example\nSTREAM URL: ", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.VISIBLE, view.findViewById(R.id.suggestion_button_done).getVisibility());
    }

    @Test
    public void batteryRowRequestsExemptionFallsBackAndHidesOnceExempt() {
        click(R.string.key_battery_optimization);
        Intent request = started();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:" + context.getPackageName(), request.getData().toString());

        // no system screen for the request: the help screen instead
        shadowOf(activity.getApplication()).checkActivities(true);
        click(R.string.key_battery_optimization);
        assertEquals(BatteryOptimizationActivity.class.getName(), started().getComponent().getClassName());

        shadowOf(context.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        controller.pause().resume();
        // After exemption and a resume, the row is hidden rather than disabled.
        assertFalse(fragment.findPreference(activity.getString(R.string.key_battery_optimization)).isVisible());
    }

    @Test
    public void batteryHelpShowsThePageAndOpensTheSystemList() {
        BatteryOptimizationActivity help = Robolectric.buildActivity(BatteryOptimizationActivity.class).setup().get();
        assertEquals("Turn off battery optimisation", help.getSupportActionBar().getTitle().toString());
        String page = shadowOf((WebView) help.findViewById(R.id.battery_web_view)).getLastLoadDataWithBaseURL().data;
        // The page is loaded as data with a base URL and must contain the app's name and not the
        // other name checked here.
        assertTrue(page.contains("Radio Indonesia") && !page.contains("Convoy"));
        help.findViewById(R.id.battery_button).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(help).getNextStartedActivity().getAction());
    }

    private static File touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        // createNewFile returns false for an existing file, so a leftover from another run fails
        // the test here.
        assertTrue(file.createNewFile());
        return file;
    }
}
