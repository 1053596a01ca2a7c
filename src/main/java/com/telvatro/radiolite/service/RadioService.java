/*
 * Runs playback as a media browser service whose browse tree is empty. The session callback turns
 * play, pause, stop, seek and skip into calls on one PlayerControls. The player reports back
 * through PlaybackCallback, and each report passes through setState, which publishes the session
 * state and metadata and updates the notification. The player is created lazily and replaced when
 * a cast session comes or goes. A main-thread Handler runs the sleep timer, and alarmTime mirrors
 * it for screens that connect later. The service stops itself only on the stop action, which saves
 * progress, releases the player and removes the notification.
 */
package com.telvatro.radiolite.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.Constants;

import java.util.ArrayList;
import java.util.List;

import app.helpers.AnalyticsEvents;
import app.helpers.AppLog;
import app.helpers.MediaNotifications;
import app.player.CastPlayer;
import app.player.ExoPlayerController;
import app.player.PlaybackCallback;
import app.player.PlayerControls;

/**
 * Plays PlaybackController's current playable behind a media session: locally through
 * ExoPlayerController, or through CastPlayer while a cast session is connected. The screens drive
 * it with the transport controls and the custom actions of Constants, and read its playback state
 * and session extras (one group of keys per extras bundle, as the screens read them).
 */
public class RadioService extends MediaBrowserServiceCompat implements PlaybackCallback {

    private static final String TAG = "RadioService";
    private static final String ACTION_STOP = "com.telvatro.radiolite.service.stop";
    /** Plays PlaybackController's current playable (the wake-up alarm's start). */
    public static final String ACTION_PLAY = "com.telvatro.radiolite.service.play";
    /**
     * Shared by startForeground, notify and cancel, so all three act on one notification.
     */
    private static final int NOTIFICATION_ID = 1001;

    private MediaSessionCompat mediaSession;
    private PlayerControls player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Whether this service has started itself since the last close; it keeps updateNotification
     * from calling startForegroundService on every playing state.
     */
    private boolean started;
    /** When the sleep timer stops playback (epoch ms), 0 when none is set. */
    private long alarmTime;

    /**
     * Runs on the main looper when the timer ends: it clears the published end time, then stops
     * the player the same way the stop control does.
     */
    private final Runnable sleepTimer = () -> {
        setAlarm(0);
        stopPlayer();
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, TAG);
        mediaSession.setCallback(new SessionCallback());
        setSessionToken(mediaSession.getSessionToken());
        // Publishes a first state before any player exists; updateNotification returns early then,
        // so no notification appears yet.
        setState(PlaybackStateCompat.STATE_NONE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            // Close: the player goes, and the notification with it.
            if (player != null) {
                player.saveProgress();
                player.release();
                player = null;
            }
            setState(PlaybackStateCompat.STATE_STOPPED);
            // stopForeground(true) drops only a notification still tied to the foreground; the
            // explicit cancel also removes one posted by notify while paused, which was detached
            // by stopForeground(false).
            stopForeground(true);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            // Reset so that the next playing state starts the service again.
            started = false;
            stopSelf();
        } else if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            playCurrent();
        } else {
            // Anything else is handed to MediaButtonReceiver, which dispatches media-button
            // intents to the session callback; the plain intent sent by updateNotification also
            // ends here and serves only to keep the service started.
            MediaButtonReceiver.handleIntent(mediaSession, intent);
        }
        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Any client gets a root, and the tree below it is always empty.
        return new BrowserRoot(TAG, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        // Removes a pending sleep timer so that it cannot call stopPlayer after the player and
        // session are released.
        handler.removeCallbacks(sleepTimer);
        if (player != null) {
            player.saveProgress();
            player.release();
        }
        mediaSession.release();
        super.onDestroy();
    }

    private CastSession getCastSession() {
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        // A session that is still connecting counts as none, so playback stays local until it has
        // connected.
        return session != null && session.isConnected() ? session : null;
    }

    /**
     * The local player, or the cast player while a session is connected; a switch releases the
     * other one.
     */
    private PlayerControls getPlayer() {
        boolean casting = getCastSession() != null;
        // Example: player is an ExoPlayerController and a cast session has connected, so casting
        // is true but player is not a CastPlayer; the local player is released and a CastPlayer is
        // built. Only playCurrent calls this, so the switch happens at the next play, not when the
        // session changes.
        if (player == null || casting != (player instanceof CastPlayer)) {
            if (player != null) {
                player.release();
            }
            player = casting ? new CastPlayer(this, this) : new ExoPlayerController(this, this);
            AnalyticsEvents.logPlayerType(this, casting);
        }
        return player;
    }

    private void playCurrent() {
        Playable playable = PlaybackController.getInstance().getPlayable(this);
        // With nothing selected, nothing plays and the session stays inactive.
        if (playable == null) {
            return;
        }
        // The session is activated before playing so that controllers and media buttons reach it.
        mediaSession.setActive(true);
        getPlayer().play(playable);
    }

    private void stopPlayer() {
        if (player != null) {
            player.saveProgress();
            // Unlike the close action, this keeps the player, so a later play reuses it.
            player.onStop();
        }
        setState(PlaybackStateCompat.STATE_STOPPED);
    }

    private void publish(Bundle extras) {
        // Each call replaces the whole extras bundle, so a reader sees only the keys of the latest
        // publish.
        mediaSession.setExtras(extras);
    }

    /**
     * Stores the end time and publishes it under MEDIA_ALARM_STATUS; 0 tells the screens that no
     * timer runs.
     */
    private void setAlarm(long time) {
        alarmTime = time;
        Bundle extras = new Bundle();
        extras.putLong(Constants.MEDIA_ALARM_STATUS, time);
        publish(extras);
    }

    private void publishCastState() {
        CastSession session = getCastSession();
        Bundle extras = new Bundle();
        extras.putBoolean(Constants.MEDIA_CAST_SESSION, session != null);
        if (session != null) {
            // Reached only with a connected session, because getCastSession returns null
            // otherwise.
            extras.putString(Constants.MEDIA_CAST_DEVICE_NAME, session.getCastDevice().getFriendlyName());
        }
        publish(extras);
    }

    /** Makes the given playable current, plays it and tells the screens to reload it. */
    private void switchTo(Playable playable) {
        PlaybackController.getInstance().setPlayable(playable);
        playCurrent();
        Bundle extras = new Bundle();
        extras.putBoolean(Constants.MEDIA_STATION_CHANGED, true);
        // Published after playCurrent, so screens reloading on this flag find the new playable
        // already current.
        publish(extras);
    }

    private void setState(int state) {
        // Before the first player exists, the position is reported as unknown.
        long position = player == null ? PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN : player.getPosition();
        // Every state offers the same actions, including skip to next, which onSkipToNext ignores
        // for podcasts and recordings.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_SKIP_TO_NEXT)
                .setState(state, position, 1.0f)
                .build());
        mediaSession.setMetadata(MediaNotifications.buildMediaMetadata(this, state));
        updateNotification(state);
    }

    /**
     * Foreground while playing or buffering; otherwise the notification stays (with Play or Pause)
     * until its Close action. Nothing is shown before anything was played.
     */
    private void updateNotification(int state) {
        if (player == null) {
            return;
        }
        // Stations are live streams (Stop, Skip to Next); podcasts and recordings pause.
        boolean station = PlaybackController.getInstance().getPlayable(this) instanceof Station
                && !PlaybackController.getInstance().isPlayingRecord();
        Notification notification = MediaNotifications.buildMediaNotification(station, station, state, mediaSession, this);
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            if (!started) {
                // Starting the service keeps it alive when bound clients leave; startForeground
                // follows at once, as startForegroundService requires.
                ContextCompat.startForegroundService(this, new Intent(this, RadioService.class));
                started = true;
            }
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // false keeps the notification up; notify then updates it to show the paused or
            // stopped controls.
            stopForeground(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        }
    }

    // --- PlaybackCallback ---

    @Override
    public void onPlaying() {
        setState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public void onPaused() {
        // The position is saved at each pause, so a podcast can later resume from there.
        player.saveProgress();
        setState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    public void onStopped() {
        setState(PlaybackStateCompat.STATE_STOPPED);
    }

    @Override
    public void onRendererError() {
        // Only logs; the published state stays as it was.
        AnalyticsEvents.logTotalPlayerFailure(this);
    }

    @Override
    public void saveResumePosition(Podcast podcast) {
        PodcastManager.getInstance().saveResumePosition(this, podcast);
    }

    /**
     * A finished podcast goes on with the next one of its list, once the player has reported the
     * stop.
     */
    @Override
    public void onCompleted(Playable playable) {
        if (playable instanceof Podcast) {
            Podcast next = PodcastManager.getInstance().getNextPodcast((Podcast) playable);
            if (next != null) {
                // Posted, not run at once, so the switch happens after the player's own completion
                // callback has returned; with no next podcast, playback simply ends.
                handler.post(() -> switchTo(next));
            }
        }
    }

    @Override
    public void onBuffering() {
        setState(PlaybackStateCompat.STATE_BUFFERING);
    }

    @Override
    public void reportError(String category, String errorMessage) {
        // The category goes both to the log and into the MEDIA_PLAYER_ERROR extra, which is
        // published before the error state.
        AppLog.error(TAG, category + ": " + errorMessage);
        AnalyticsEvents.logPlayerError(this);
        Bundle extras = new Bundle();
        extras.putString(Constants.MEDIA_PLAYER_ERROR, category);
        publish(extras);
        setState(PlaybackStateCompat.STATE_ERROR);
    }

    private class SessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            // Reads the current playable afresh, so a selection just made in PlaybackController is
            // the one that plays.
            playCurrent();
        }

        @Override
        public void onPause() {
            if (player != null) {
                // Before any play there is no player, so the pause is dropped.
                player.onPause();
            }
        }

        @Override
        public void onStop() {
            stopPlayer();
        }

        /** The podcast screen sends a percentage (0-100), not a time. */
        @Override
        public void onSeekTo(long pos) {
            if (player != null) {
                // Example: pos 50 asks for the middle of the episode.
                player.seekToPercent(pos);
            }
        }

        /** The notification's and headset's next: the next station; a recording has none. */
        @Override
        public void onSkipToNext() {
            if (PlaybackController.getInstance().getPlayable(RadioService.this) instanceof Station
                    && !PlaybackController.getInstance().isPlayingRecord()) {
                AnalyticsEvents.logRadioNextFromExternal(RadioService.this);
                switchTo(PlaybackController.getInstance().getNextStation(RadioService.this));
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            switch (action) {
                case Constants.MEDIA_REGISTERED:
                    // A screen that has just connected gets the cast state and the current sleep
                    // timer, which it would otherwise have missed because each publish replaces
                    // the last.
                    publishCastState();
                    setAlarm(alarmTime);
                    break;
                case Constants.MEDIA_STREAM_STATUS:
                    if (player != null) {
                        // The player builds these extras itself; without a player nothing is
                        // published.
                        publish(player.getPlaybackInfo());
                    }
                    break;
                case Constants.MEDIA_RESUME:
                    if (player != null) {
                        player.resume();
                    }
                    break;
                case Constants.MEDIA_STREAM_FORWARD_30:
                    if (player != null) {
                        // Signed amounts: 30 steps forward, and -30 below steps back, unlike the
                        // percentage of onSeekTo.
                        player.seekTo(30);
                    }
                    break;
                case Constants.MEDIA_STREAM_REVERSE_30:
                    if (player != null) {
                        player.seekTo(-30);
                    }
                    break;
                case Constants.MEDIA_STREAM_GO_LIVE:
                    // Only the local player has ensurePlaying, so go-live does nothing while
                    // casting.
                    if (player instanceof ExoPlayerController) {
                        ((ExoPlayerController) player).ensurePlaying();
                    }
                    break;
                case Constants.MEDIA_SET_ALARM:
                    // Example: 15 minutes gives 15 * 60000 = 900000 ms. A missing key reads as 0,
                    // so the timer stops playback almost at once.
                    long delay = extras.getInt(Constants.MEDIA_ALARM_TIME_DELAY_IN_MIN) * 60000L;
                    // The old timer is removed first, so a new one replaces it instead of both
                    // running.
                    handler.removeCallbacks(sleepTimer);
                    handler.postDelayed(sleepTimer, delay);
                    // Published as an absolute epoch time, not the delay.
                    setAlarm(System.currentTimeMillis() + delay);
                    break;
                case Constants.MEDIA_CANCEL_ALARM:
                    handler.removeCallbacks(sleepTimer);
                    setAlarm(0);
                    break;
            }
        }
    }
}
