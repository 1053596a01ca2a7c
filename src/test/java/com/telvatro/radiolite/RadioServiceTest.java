/*
 * Robolectric tests that drive RadioService's media session with no screen. A
 * MediaControllerCompat made from the session token sends transport controls and custom actions.
 * The tests then read back the playback state, the extras the service publishes, the
 * notifications, the PodcastManager resume position and the audio focus listener. The playable
 * goes into the PlaybackController singleton before play or skip, since the service acts on what
 * that holds. Position and duration appear in the extras in answer to a MEDIA_STREAM_STATUS custom
 * action, so the helpers send one before reading them. The tone server is started on the first
 * setUp and serves 60 s of audio.
 */
package com.telvatro.radiolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** RadioService's session: playback through ExoPlayer, the custom actions and the extras it publishes. */
@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    /**
     * Base URL of a tone that lasts 60 s, so seekTo(25) lands at 15 s.
     */
    private static String server;
    private Application app;
    private RadioService service;
    private MediaControllerCompat controller;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = TestSupport.startStreamServer(60);
        }
        app = RuntimeEnvironment.getApplication();
        TestSupport.loadCatalogue(app);
        service = TestSupport.bindRadioService();
        // Built on the service's session token, so commands take the same path as they would from
        // a screen's controller.
        controller = new MediaControllerCompat(app, service.getSessionToken());
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    /** Advances Robolectric's clock (ExoPlayer's thread waits on it) until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Same loop as in the screen tests: up to 400 × 100 ms of simulated time, with a 5 ms real
        // sleep each round for the player's thread. The assert fails if the condition never held.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean playing() {
        return state() == PlaybackStateCompat.STATE_PLAYING;
    }

    private int state() {
        PlaybackStateCompat s = controller.getPlaybackState();
        // STATE_NONE stands in until the session has published a state.
        return s == null ? PlaybackStateCompat.STATE_NONE : s.getState();
    }

    private Station station(String name, String url) {
        Station station = new Station();
        station.setName(name);
        station.setCode(name);
        station.setStreamURL(url);
        return station;
    }

    private void playAndWait(Playable playable) throws InterruptedException {
        // The playable is set before play, because the service plays the controller's current
        // playable.
        PlaybackController.getInstance().setPlayable(playable);
        controller.getTransportControls().play();
        waitFor(this::playing);
    }

    private Bundle extras() {
        return controller.getExtras();
    }

    @Test
    public void stationPlaysPausesStopsAndShowsInTheNotification() throws Exception {
        playAndWait(station("Tone FM", server + "/tone.wav"));
        // The first notification posted is the player's, titled with the station name; the
        // foreground notification carries the same title.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Tone FM", shadowOf(n).getContentTitle().toString());
        assertEquals("Tone FM", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));

        controller.getTransportControls().sendCustomAction(Constants.MEDIA_STREAM_STATUS, null);
        // Waits for an extras bundle that holds the total time, which is the reply to the status
        // request.
        waitFor(() -> extras() != null && extras().containsKey(Constants.MEDIA_STREAM_TOTAL_TIME));
        // For a station the current play time is an Integer, whereas position() reads a long for
        // podcasts.
        assertTrue(extras().get(Constants.MEDIA_STREAM_CURRENT_PLAY_TIME) instanceof Integer);

        controller.getTransportControls().pause();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        // MEDIA_RESUME, not play, brings a paused station back.
        controller.getTransportControls().sendCustomAction(Constants.MEDIA_RESUME, null);
        waitFor(this::playing);
        controller.getTransportControls().stop();
        waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);
        // Stopped, the station has played for no time.
        Bundle playing = extras();
        controller.getTransportControls().sendCustomAction(Constants.MEDIA_STREAM_STATUS, null);
        // The bundle kept before the request is compared by identity, so the wait accepts only a
        // newer bundle and not the one left over from playing.
        waitFor(() -> extras() != playing && extras().containsKey(Constants.MEDIA_STREAM_TOTAL_TIME));
        // After stop, the station's total time is 0.
        assertEquals(0, extras().getInt(Constants.MEDIA_STREAM_TOTAL_TIME));

        // the notification's Close action
        service.onStartCommand(new Intent(app, RadioService.class).setAction("com.telvatro.radiolite.service.stop"), 0, 1);
        // The action that the notification's Close button carries goes straight to onStartCommand,
        // with flags 0 and start id 1. It makes the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Closing also removes all of the app's notifications.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void skipToNextPlaysTheNextStationAndTellsTheScreens() throws Exception {
        // Asking for the next station before and after setting the first one gives two different
        // stations.
        Station first = PlaybackController.getInstance().getNextStation(app);
        PlaybackController.getInstance().setPlayable(first);
        Station next = PlaybackController.getInstance().getNextStation(app);
        assertNotEquals(first, next);
        controller.getTransportControls().skipToNext();
        // Runs the posted session updates, so the new playable and the station-changed flag can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(next, PlaybackController.getInstance().getPlayable(app));
        assertTrue(extras().getBoolean(Constants.MEDIA_STATION_CHANGED));

        // a recording is no live station: it has no next
        RadioRecord record = new RadioRecord();
        // A bare RadioRecord is not a Station, so skipToNext leaves the very same instance in
        // place.
        PlaybackController.getInstance().setPlayable(record);
        controller.getTransportControls().skipToNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(record, PlaybackController.getInstance().getPlayable(app));
    }

    @Test
    public void podcastSeeksByPercentAndBy30SecondsAndKeepsItsPosition() throws Exception {
        Podcast podcast = new Gson().fromJson("{\"code\":\"ep1\",\"name\":\"Episode\",\"streamURL\":\""
                + server + "/tone.wav\"}", Podcast.class);
        playAndWait(podcast);

        controller.getTransportControls().seekTo(25); // percent: 15 s of the 60
        waitFor(() -> position() == 15 && playing());
        controller.getTransportControls().sendCustomAction(Constants.MEDIA_STREAM_FORWARD_30, null);
        // From 15 s, a 30 s jump reaches 45. The upper bound of 48 leaves up to 3 s for the time
        // played while waiting.
        waitFor(() -> position() >= 45 && playing());
        long forward = position();
        assertTrue(forward < 48);
        controller.getTransportControls().sendCustomAction(Constants.MEDIA_STREAM_REVERSE_30, null);
        // Going back 30 s from forward must land between forward - 31 and forward - 29, which
        // allows a second either way for play and rounding.
        waitFor(() -> position() <= forward - 29 && playing());
        assertTrue(position() >= forward - 31);

        controller.getTransportControls().pause();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        // Pausing stores the position as the podcast's resume point, in the same seconds that
        // stream-status reports.
        int kept = PodcastManager.getInstance().getResumePosition(app, podcast);
        assertEquals(position(), kept);

        // played again, it goes on where it was left
        controller.getTransportControls().stop();
        // Stop followed by play starts the same podcast again, which must resume at or after the
        // kept position.
        controller.getTransportControls().play();
        waitFor(this::playing);
        assertTrue(position() >= kept);
    }

    /** The podcast position of stream-status, in seconds (a long for podcasts). */
    private long position() {
        // The answer to the status request arrives as an extras change posted to the main looper,
        // so the looper is idled before reading.
        controller.getTransportControls().sendCustomAction(Constants.MEDIA_STREAM_STATUS, null);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle extras = extras();
        // Returns -1 when no extras or no position have been published yet.
        return extras != null && extras.containsKey(Constants.MEDIA_STREAM_CURRENT_PLAY_TIME)
                ? extras.getLong(Constants.MEDIA_STREAM_CURRENT_PLAY_TIME) : -1;
    }

    @Test
    public void sleepTimerPublishesItsEndAndStopsPlayback() throws Exception {
        playAndWait(station("Tone FM", server + "/tone.wav"));
        Bundle args = new Bundle();
        // The timer delay is one minute.
        args.putInt(Constants.MEDIA_ALARM_TIME_DELAY_IN_MIN, 1);
        controller.getTransportControls().sendCustomAction(Constants.MEDIA_SET_ALARM, args);
        shadowOf(Looper.getMainLooper()).idle();
        long end = extras().getLong(Constants.MEDIA_ALARM_STATUS);
        // The published end must be about now + 60000 ms, within one second.
        assertTrue(Math.abs(end - System.currentTimeMillis() - 60000) < 1000);

        controller.getTransportControls().sendCustomAction(Constants.MEDIA_CANCEL_ALARM, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling publishes 0 as the alarm status.
        assertEquals(0, extras().getLong(Constants.MEDIA_ALARM_STATUS));

        controller.getTransportControls().sendCustomAction(Constants.MEDIA_SET_ALARM, args);
        // 61 simulated seconds take the clock past the one-minute timer, which stops playback and
        // clears the status to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertEquals(0, extras().getLong(Constants.MEDIA_ALARM_STATUS));
    }

    @Test
    public void unreachableStreamReportsALocalPlayerError() throws Exception {
        PlaybackController.getInstance().setPlayable(station("Gone FM", server + "/gone.mp3"));
        controller.getTransportControls().play();
        waitFor(() -> state() == PlaybackStateCompat.STATE_ERROR);
        // An unplayable stream gives STATE_ERROR, with PLAYER_ERROR_LOCAL under MEDIA_PLAYER_ERROR
        // in the extras.
        assertEquals(Constants.PLAYER_ERROR_LOCAL, extras().getString(Constants.MEDIA_PLAYER_ERROR));
    }

    @Test
    public void focusLossPausesAndDuckingFollowsTheSetting() throws Exception {
        playAndWait(station("Tone FM", server + "/tone.wav"));
        // The listener comes from the focus request the service made when it started playing.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Application.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;

        // By default, a duckable loss keeps the player playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        // A full loss pauses the player, and a later gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(this::playing);

        // commit writes the preference at once, so the next focus change already sees it. With the
        // preference set, a duckable loss pauses instead of ducking.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.ket_pause_instead_of_ducking), true).commit();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);

        // headphones out: the player stops
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(this::playing);
        // The becoming-noisy broadcast, sent when headphones are unplugged, stops the player
        // rather than pausing it.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> state() == PlaybackStateCompat.STATE_STOPPED);
    }
}
