/*
 * Robolectric tests that press the buttons of RadioPlayerActivity and Mp3PlayerActivity, and of
 * the sleep timer dialog, while a RadioService bound in setUp plays tones from a local stream
 * server. Each test puts its playable into the PlaybackController singleton, builds the screen,
 * and waits until the screen's MediaControllerCompat exists. From then on the checks read the
 * session's playback state and extras through that controller, alongside the screen's views.
 * Waiting is done by advancing the main looper's simulated clock in steps, because the service's
 * results arrive as posted callbacks. The server fields are static and filled only while null, so
 * later tests in the same run reuse a server.
 */
package com.telvatro.radiolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.slider.Slider;
import com.google.gson.Gson;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.activities.Mp3PlayerActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui2.NextFromFavoritesDialog;
import app.ui2.TimerDialog;

/** The radio and podcast player screens against RadioService, and the sleep timer dialog. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    /**
     * Base URL of a server whose tone lasts 120 seconds; the argument to startStreamServer is the
     * stream's length in seconds.
     */
    private static String server;
    /**
     * Base URL of an hour-long (3600 s) tone, started only by the podcast test, so a seek bar at
     * 50 reaches second 1800.
     */
    private static String longServer;
    private Application app;
    private RadioService service;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = TestSupport.startStreamServer(120);
        }
        app = RuntimeEnvironment.getApplication();
        // The catalogue is loaded before binding so that RadioManager has stations, which the
        // next/previous test reads from index 0.
        TestSupport.loadCatalogue(app);
        service = TestSupport.bindRadioService();
    }

    @After
    public void tearDown() {
        // Ends the service bound in setUp, so each test works with a newly bound one.
        service.onDestroy();
    }

    /** Moves Robolectric's clock, which ExoPlayer's thread waits on, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 400 rounds of 100 ms of simulated time, 40 s in all. The 5 ms real sleep in
        // each round gives the player's own thread real time to act on the moved clock.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        // Fails the test if the condition still doesn't hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The station's code is its name, and its description is the name plus " description", which
     * the radio screen shows once the station plays.
     */
    private static Station station(String name, String url) {
        Station station = new Station();
        station.setName(name);
        station.setCode(name);
        station.setDescription(name + " description");
        station.setStreamURL(url);
        return station;
    }

    private <T extends AppCompatActivity> T open(Class<T> screen, Playable playable) throws Exception {
        // Set before the activity is built, so the screen shows this playable from its first
        // layout, which the name checks depend on.
        PlaybackController.getInstance().setPlayable(playable);
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The screen's controller is attached only after its connection to the session completes,
        // so without this wait the helpers below would get null.
        waitFor(() -> MediaControllerCompat.getMediaController(activity) != null);
        return activity;
    }

    private static int state(AppCompatActivity activity) {
        PlaybackStateCompat s = MediaControllerCompat.getMediaController(activity).getPlaybackState();
        // STATE_NONE stands in while the session has published no state yet.
        return s == null ? PlaybackStateCompat.STATE_NONE : s.getState();
    }

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickAndWait(AppCompatActivity activity, int id, int state) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Waits until both the session state and the button's int tag equal the target. The tag
        // check makes sure the screen has caught up, not only the service. The null check keeps
        // the unboxing cast from throwing before any tag is set.
        waitFor(() -> state(activity) == state && activity.findViewById(id).getTag() != null
                && (int) activity.findViewById(id).getTag() == state);
    }

    @Test
    public void radioScreenPlaysPausesResumesAndStops() throws Exception {
        RadioPlayerActivity screen = open(RadioPlayerActivity.class, station("Tone FM", server + "/tone.wav"));
        assertEquals("Tone FM", text(screen, R.id.player_station_name_tv));

        // the volume popup's slider sets the music volume
        screen.findViewById(R.id.player_volume_ib).performClick();
        // The volume button opens a popup window; the slider is taken from the application's
        // latest popup.
        Slider slider = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.volume_slider);
        slider.setValue(3);
        // Slider value 3 must land as music stream volume 3.
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        clickAndWait(screen, R.id.player_play_stop_ib, PlaybackStateCompat.STATE_PLAYING);
        assertEquals("Tone FM description", text(screen, R.id.player_station_description_tv));
        // The pause button is enabled while the station plays and disabled again after it stops.
        assertTrue(screen.findViewById(R.id.player_pause_stop_ib).isEnabled());

        // second button pauses a playing station; the first resumes a paused one, then stops it
        clickAndWait(screen, R.id.player_pause_stop_ib, PlaybackStateCompat.STATE_PAUSED);
        clickAndWait(screen, R.id.player_play_stop_ib, PlaybackStateCompat.STATE_PLAYING);
        clickAndWait(screen, R.id.player_play_stop_ib, PlaybackStateCompat.STATE_STOPPED);
        assertFalse(screen.findViewById(R.id.player_pause_stop_ib).isEnabled());
    }

    @Test
    public void nextAndPreviousChangeTheStationAfterTheFirstTimeChoice() throws Exception {
        // Station 0 of the catalogue loaded in setUp.
        Station first = (Station) RadioManager.getInstance().getAllStations().get(0);
        RadioPlayerActivity screen = open(RadioPlayerActivity.class, first);

        // the first press ever asks "favourites or random" and keeps the station
        screen.findViewById(R.id.player_next_ib).performClick();
        // Runs the fragment transaction so the dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(NextFromFavoritesDialog.class.getSimpleName()));
        assertEquals(first, PlaybackController.getInstance().getPlayable(app));

        // With the dialog shown once, a second press moves to another station, and the screen's
        // name follows.
        screen.findViewById(R.id.player_next_ib).performClick();
        Station next = (Station) PlaybackController.getInstance().getPlayable(app);
        assertNotEquals(first, next);
        assertEquals(next.getName(), text(screen, R.id.player_station_name_tv));

        // Previous goes back to the station played before next.
        screen.findViewById(R.id.player_previous_ib).performClick();
        assertEquals(first, PlaybackController.getInstance().getPlayable(app));
        assertEquals(first.getName(), text(screen, R.id.player_station_name_tv));
    }

    @Test
    public void anUnreachableStreamShowsTheStationAsNotReachable() throws Exception {
        // The player can't play this stream URL, so playback ends in STATE_ERROR.
        RadioPlayerActivity screen = open(RadioPlayerActivity.class, station("Gone FM", server + "/gone.mp3"));
        screen.findViewById(R.id.player_play_stop_ib).performClick();
        waitFor(() -> state(screen) == PlaybackStateCompat.STATE_ERROR);
        // Delivers the posted error to the screen, so the description and the toast are updated
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The same string goes to the description view and to the toast.
        String unreachable = screen.getString(R.string.station_not_reachable);
        assertEquals(unreachable, text(screen, R.id.player_station_description_tv));
        assertEquals(unreachable, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void podcastScreenPlaysAndItsSeekControlsReachTheService() throws Exception {
        if (longServer == null) {
            longServer = TestSupport.startStreamServer(3600);
        }
        // The podcast is filled from JSON through Gson; its stream is the hour-long tone.
        Podcast podcast = new Gson().fromJson("{\"code\":\"ep1\",\"name\":\"Episode\",\"description\":\"About tones\","
                + "\"disableCache\":\"1\",\"streamURL\":\"" + longServer + "/tone.wav\"}", Podcast.class);
        Mp3PlayerActivity screen = open(Mp3PlayerActivity.class, podcast);
        clickAndWait(screen, R.id.mp3_play_pause_ib, PlaybackStateCompat.STATE_PLAYING);
        assertEquals("About tones", text(screen, R.id.mp3_station_description_tv));
        // The seek controls are visible for a podcast once it plays.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mp3_seek_control_rl).getVisibility());
        // The podcast is paused before seeking. Each seek below sets it playing again, and the
        // waits check this before the next jump.
        clickAndWait(screen, R.id.mp3_play_pause_ib, PlaybackStateCompat.STATE_PAUSED);

        // the bar sends a percentage of the hour; the buttons jump by 30 s (each jump plays on)
        SeekBar bar = screen.findViewById(R.id.mp3_seek_to_sb);
        bar.setProgress(50);
        // Progress 50 is 50 % of 3600 s, so the position reported right after the bar is released
        // is 1800.
        assertEquals(1800, jump(screen, () -> shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar))[1]);
        waitFor(() -> state(screen) == PlaybackStateCompat.STATE_PLAYING);
        long[] forward = jump(screen, () -> screen.findViewById(R.id.mp3_forward_30_ib).performClick());
        // Forward adds 30 s to the position taken just before it.
        assertEquals(30, forward[1] - forward[0]);
        waitFor(() -> state(screen) == PlaybackStateCompat.STATE_PLAYING);
        // The button with id mp3_reply_30_ib moves the position back by 30 s.
        long[] back = jump(screen, () -> screen.findViewById(R.id.mp3_reply_30_ib).performClick());
        assertEquals(-30, back[1] - back[0]);
    }

    /**
     * The service's position (s) just before and just after the control, asked in the same turn of
     * the main looper, so the playing player cannot move in between.
     */
    private static long[] jump(AppCompatActivity screen, Runnable control) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(screen);
        List<Long> seen = new ArrayList<>();
        // Collects, in order, every position the service puts in its extras while this callback is
        // registered.
        MediaControllerCompat.Callback positions = new MediaControllerCompat.Callback() {
            @Override
            public void onExtrasChanged(Bundle extras) {
                if (extras.containsKey(Constants.MEDIA_STREAM_CURRENT_PLAY_TIME)) {
                    seen.add(extras.getLong(Constants.MEDIA_STREAM_CURRENT_PLAY_TIME));
                }
            }
        };
        controller.registerCallback(positions);
        // The first status request yields the position before the control, the second the position
        // after it.
        controller.getTransportControls().sendCustomAction(Constants.MEDIA_STREAM_STATUS, null);
        control.run();
        controller.getTransportControls().sendCustomAction(Constants.MEDIA_STREAM_STATUS, null);
        // The session's extras reach controller callbacks as posts on the main looper, so nothing
        // is collected until this idle runs them.
        shadowOf(Looper.getMainLooper()).idle();
        controller.unregisterCallback(positions);
        // Returns the first and the last collected positions; if none arrived, get(0) throws
        // IndexOutOfBoundsException.
        return new long[]{seen.get(0), seen.get(seen.size() - 1)};
    }

    @Test
    public void sleepTimerDialogSetsAndCancelsTheTimer() throws Exception {
        RadioPlayerActivity screen = open(RadioPlayerActivity.class, station("Tone FM", server + "/tone.wav"));
        // Taken before the timer is set, as the lower bound for its end time.
        long before = System.currentTimeMillis();

        TimerDialog dialog = openTimer(screen);
        // With no timer set, the remaining-time line is hidden.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.timer_remaining_tv).getVisibility());
        ((ListView) dialog.getView().findViewById(R.id.timer_list_lv)).performItemClick(null, 0, 0);
        // alarm returns the end time in epoch milliseconds, so any value above 0 means the service
        // has published a timer.
        waitFor(() -> alarm(screen) > 0);
        // List item 0 is the 15-minute choice: the end must be at least before + 15 × 60000 ms.
        assertTrue(alarm(screen) >= before + 15 * 60000L);

        // the screen keeps the alarm-status: the dialog now counts down and can stop the timer
        dialog = openTimer(screen);
        TextView remaining = dialog.getView().findViewById(R.id.timer_remaining_tv);
        assertEquals(View.VISIBLE, remaining.getVisibility());
        // 15:00 less the simulated second that openTimer lets pass reads 14:5x. The text itself is
        // the failure message.
        assertTrue(remaining.getText().toString(), remaining.getText().toString().contains("14:5"));
        dialog.getView().findViewById(R.id.timer_stop_button).performClick();
        // Stopping sets the published end back to 0.
        waitFor(() -> alarm(screen) == 0);
    }

    /**
     * Opens the dialog from the screen's alarm menu item and presses its sleep-timer button. It
     * then lets one simulated second pass before returning the dialog.
     */
    private static TimerDialog openTimer(AppCompatActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.menu_alarm);
        // Commits the dialog fragment so findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle();
        TimerDialog dialog = (TimerDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(TimerDialog.class.getSimpleName());
        dialog.getView().findViewById(R.id.timer_button_sleep_timer).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return dialog;
    }

    private static long alarm(AppCompatActivity screen) {
        Bundle extras = MediaControllerCompat.getMediaController(screen).getExtras();
        // Returns -1 when the session has no extras or no alarm key, and 0 once a timer is
        // cancelled or stopped. Otherwise it returns the end time in milliseconds.
        return extras == null ? -1 : extras.getLong(Constants.MEDIA_ALARM_STATUS, -1);
    }
}
