/*
 * Drives a recording from RadioPlayerActivity's record menu item through RecordDialog and
 * RecordService, against a local stream server started by TestSupport. setUp loads the catalogue,
 * starts the server and makes the first country station playable. openPanel points that station's
 * stream URL at a server path, builds the activity and opens the record panel. The tests then
 * follow DownloadStorage records, the record file's growth, notifications, toasts, alert dialogs
 * and the panel's text and button state.
 */
package com.telvatro.radiolite.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.player.DownloadStorage;
import app.ui2.RecordDialog;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Station;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** J20: a recording started from the radio player screen, through RecordDialog and RecordService. */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String server;
    private Station station;
    private RadioPlayerActivity activity;
    private ActivityController<RadioPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A JVM-wide system property, so tearDown clears it again after each test.
        System.setProperty("robolectric.bindRealServices", "true");
        // Storage must be reported mounted for the player to open the panel; the last test shows
        // the toast shown otherwise.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.loadCatalogue(app);
        server = TestSupport.startStreamServer(1);
        station = (Station) ((List<?>) RadioManager.getInstance().getStationsByLanguage().get("country")).get(0);
        // Makes this station the one the player screen opens on.
        PlaybackController.getInstance().setPlayable(station);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The player screen with its record panel open, recording the given stream path. */
    private RecordDialog openPanel(String path) {
        // The path picks what the local server offers: "/stream" for the recording tests,
        // "/missing" for a failed one, and "/live.m3u8" for an HLS URL.
        station.setStreamURL(server + path);
        controller = Robolectric.buildActivity(RadioPlayerActivity.class).setup();
        activity = controller.get();
        return record();
    }

    private RecordDialog record() {
        // Idling the main looper lets the dialog's fragment transaction commit. The lookup returns
        // null when the player refused to open the panel.
        shadowOf(activity).clickMenuItem(R.id.menu_record);
        shadowOf(Looper.getMainLooper()).idle();
        return (RecordDialog) activity.getSupportFragmentManager().findFragmentByTag(RecordDialog.class.getSimpleName());
    }

    private static String text(RecordDialog dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private static List<RadioRecord> records() {
        return DownloadStorage.getRadioRecords(RuntimeEnvironment.getApplication());
    }

    @Test
    public void recordsAGrowingFileUntilStop() throws Exception {
        RecordDialog dialog = openPanel("/stream");
        Button rec = dialog.getView().findViewById(R.id.record_button_rec);
        rec.performClick();
        // Waits for one saved record whose file already has bytes.
        TestSupport.idleUntil(() -> records().size() == 1 && records().get(0).getLocalFile().length() > 0);
        long first = records().get(0).getLocalFile().length();
        // With no name entered, the record takes the station's name and a ".dat" file.
        assertTrue(records().get(0).getLocalFile().getName().endsWith(".dat"));
        assertEquals(station.getName(), records().get(0).getName());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Recording shows one notification, and the stop below must remove it.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds on the clock, the pattern accepts any shown time from 00:00:02 to
        // 00:00:09.
        assertTrue(text(dialog, R.id.record_tv_time).matches("00:00:0[2-9]"));
        assertTrue(text(dialog, R.id.record_tv_mb).endsWith(" MB"));
        // The file keeps growing after the first size was read.
        TestSupport.idleUntil(() -> records().get(0).getLocalFile().length() > first);

        rec.performClick();
        // The button is disabled while the stop completes, then comes back with the start text.
        TestSupport.idleUntil(rec::isEnabled);
        assertEquals(app.getString(R.string.start_rec), rec.getText().toString());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void theTimerEndsTheRecordingAndRecRecordsAgain() throws Exception {
        // Names the recording "Timer" and picks spinner position 0, which the interrupted message
        // later shows as "15 Min".
        RecordDialog dialog = openPanel("/stream");
        ((TextView) dialog.getView().findViewById(R.id.record_et_name)).setText("Timer");
        ((Spinner) dialog.getView().findViewById(R.id.recode_spinner)).setSelection(0);
        Button rec = dialog.getView().findViewById(R.id.record_button_rec);
        rec.performClick();
        TestSupport.idleUntil(() -> records().size() == 1);

        // Advancing fifteen minutes lets the limit end the recording, which shows an alert and
        // re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(rec.isEnabled());
        assertEquals(app.getString(R.string.record_interrupted_details, "15 Min"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Timer", records().get(0).getName());

        rec.performClick();
        // A second press of rec starts a new recording, so a second record is saved.
        TestSupport.idleUntil(() -> records().size() == 2);
    }

    @Test
    public void aStopBeforeTheServiceConnectsAndLeavingTheScreenEndTheRecording() throws Exception {
        RecordDialog dialog = openPanel("/stream");
        Button rec = dialog.getView().findViewById(R.id.record_button_rec);
        // The second click comes before the service connects. It must still end in the stopped
        // state with the start text.
        rec.performClick();
        rec.performClick();
        TestSupport.idleUntil(rec::isEnabled);
        assertEquals(app.getString(R.string.start_rec), rec.getText().toString());

        rec.performClick();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        TestSupport.idleUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
        // Tearing down the screen while recording must remove the recording notification.
        controller.pause().stop().destroy();
        TestSupport.idleUntil(() -> shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void aMissingStreamReportsFailure() throws Exception {
        RecordDialog dialog = openPanel("/missing");
        Button rec = dialog.getView().findViewById(R.id.record_button_rec);
        rec.performClick();
        // A path the server lacks gives a "Recording Failed" toast, a re-enabled button, no
        // recording state and no saved record.
        TestSupport.idleUntil(() -> "Recording Failed".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.idleUntil(rec::isEnabled);
        assertEquals(false, dialog.isRecording());
        assertTrue(records().isEmpty());
    }

    @Test
    public void thePlayerRefusesToRecordOnLowStorageOrAnHlsStream() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The storage check comes before the stream check: with storage removed, even the HLS URL
        // gets the insufficient-storage toast and no panel.
        assertNull(openPanel("/live.m3u8"));
        assertEquals(app.getString(R.string.insufficient_storage_to_record), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted again on the same activity, the ".m3u8" URL is refused as
        // unsupported.
        assertNull(record());
        assertEquals(app.getString(R.string.radio_recording_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
