/*
 * Shows the now-playing screen for a podcast episode and drives it through a media session served
 * by RadioService. onStart connects a MediaBrowserCompat; once connected, a MediaControllerCompat
 * is attached to the activity and its callback feeds playback states into applyPlaybackState and
 * session extras into progress, cast, alarm and error views. Button clicks go back out as
 * transport controls or custom actions. While playing, a handler polls the service once a second
 * so that position updates keep arriving as extras. onStop stops the polling, unregisters the
 * callback and disconnects, so every onStart reconnects from scratch.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.telvatro.radiolite.managers.AdsManager;
import com.telvatro.radiolite.managers.FullScreenAdManager;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.service.RadioService;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import app.helpers.AnalyticsEvents;
import app.helpers.AppLog;
import app.ui.BannerAdView;
import app.ui.VolumeTooltip;

import java.util.Locale;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Also receives banner-ad callbacks, so that the artwork can give way to a loaded banner.
 */
public class Mp3PlayerActivity extends PlayerBaseActivity implements BannerAdView.AdLoadedListener {

    private final static String TAG = Mp3PlayerActivity.class.getSimpleName();

    /**
     * Created once in onCreate and connected or disconnected in onStart and onStop; its session
     * token yields the controller that the other methods use.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Cached current episode, re-read from PlaybackController by refreshPodcast; onStart compares
     * it by reference to see whether the selection changed while the screen was hidden.
     */
    private Podcast podcast;
    private ImageView mainImage;
    private TextView stationName;
    private TextView stationDescription;
    private ImageButton playPauseButton;
    private ImageButton stopButton;
    private ProgressBar loadingProgress;
    private RelativeLayout seekControl;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private ImageButton volumeButton;
    private LinearLayout castLayout;

    /**
     * Last seek-bar position as a percentage from 0 to 100, written on every bar change and used
     * to derive the current-time label.
     */
    private int progress;
    /**
     * Set in onDestroy so that the delayed banner insertion does nothing once the activity is
     * gone.
     */
    private boolean destroyed;
    /**
     * True until the first STATE_PLAYING arrives; while it holds, buffering shows the longer
     * "connecting" text instead of plain "buffering".
     */
    private boolean connecting = true;

    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread
     * where the views may be touched.
     */
    private Handler handler = new Handler();
    // Polls the service for the stream position once a second
    private Runnable statusUpdater = new Runnable() {
        // Each run requests a fresh status and then re-posts itself, forming a chain that lasts
        // until cancelStatusRunnable removes it.
        public void run() {
            // Relies on a controller already set on the activity by onConnected; polling is only
            // scheduled after that point.
            MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().sendCustomAction("com.telvatro.radiolite.stream-status", null);
            scheduleStatusRunnable();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mp3_player);

        getSupportActionBar().setTitle(R.string.now_playing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // connectionCallback finishes the setup when connect succeeds; the null root hints means
        // no browse options are passed.
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, RadioService.class), connectionCallback, null);

        // Views must be bound before refreshPodcast, which writes into them and into the previous
        // and next buttons.
        initViews();
        refreshPodcast();

        volumeButton = findViewById(R.id.mp3_volume_ib);
        volumeButton.setOnClickListener(view -> showVolumeMenu(view));

        // The banner is added 3000 ms later; the destroyed and null checks keep a late run from
        // touching a finished or changed layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout adContainer = findViewById(R.id.mp3_main_ad_view);
                if (adContainer == null || destroyed) return;
                adContainer.removeAllViews();
                adContainer.addView(new BannerAdView(Mp3PlayerActivity.this, Mp3PlayerActivity.this));
            }
        }, 3000);

        // The full-screen ad manager is created only when no rewarded period is active, so
        // fullScreenAd can stay unset.
        if (!AdsManager.getInstance().isRewardedActive(this)) {
            fullScreenAd = new FullScreenAdManager(this);
        }
    }

    /**
     * Binds every control and wires each click to a transport control, a custom action or a
     * podcast change.
     */
    private void initViews() {
        mainImage = findViewById(R.id.mp3_main_iv);
        stationName = findViewById(R.id.mp3_station_name_tv);
        stationDescription = findViewById(R.id.mp3_station_description_tv);
        // Selection is what lets a TextView with marquee ellipsizing scroll; without it such text
        // stays still.
        stationDescription.setSelected(true);
        castLayout = findViewById(R.id.mp3_ll_cast);

        playPauseButton = findViewById(R.id.mp3_play_pause_ib);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's tag holds the last state set by applyPlaybackState, so a click acts
                // on what the button currently shows.
                handleMiniPlayerClick((int) v.getTag());
            }
        });

        stopButton = findViewById(R.id.mp3_stop_ib);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().stop();
            }
        });

        loadingProgress = findViewById(R.id.mp3_loading_pb);

        seekControl = findViewById(R.id.mp3_seek_control_rl);
        // The seek controls stay hidden until the first PLAYING or PAUSED state.
        seekControl.setVisibility(View.INVISIBLE);

        SeekBar dummySeekBar = findViewById(R.id.mp3_dummy_sb);
        // mutate gives this bar its own thumb drawable, so hiding the thumb does not change other
        // bars sharing that drawable state.
        dummySeekBar.getThumb().mutate().setAlpha(0);

        seekBar = findViewById(R.id.mp3_seek_to_sb);
        totalTimeView = findViewById(R.id.mp3_total_time_tv);
        // A 0L tag makes the derived current time 0, shown as "--:--", until real progress
        // arrives.
        totalTimeView.setTag(0L);
        currentTimeView = findViewById(R.id.mp3_current_time_tv);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Converts the bar percentage into seconds using the total stored on totalTimeView;
            // for example, a total of 3600 at 25% gives 900, shown as "15:00".
            private void updateCurrentTimeLabel() {
                Object tag = totalTimeView.getTag();
                if (tag == null) {
                    return;
                }
                // The tag is read as a long; setTimeText only ever stores long values there.
                setTimeText(currentTimeView, (long) tag * progress / 100L);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores the new percentage in the activity field before the label reads it,
                // because the parameter shadows that field.
                Mp3PlayerActivity.this.progress = progress;
                updateCurrentTimeLabel();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops polling so that incoming positions do not move the thumb while it is being
                // dragged; the chain only restarts on a later PLAYING state or on reconnection.
                cancelStatusRunnable();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the bar's 0–100 progress value as the seek position.
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().seekTo(seekBar.getProgress());
            }
        });

        findViewById(R.id.mp3_forward_30_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().sendCustomAction("com.telvatro.radiolite.stream_forward_30", null);
                // Moves the label by 30 seconds at once, using the last positive time stored on
                // the view, rather than waiting for the next poll; if no time has been stored yet,
                // it does nothing.
                seekRelative(30);
            }
        });
        findViewById(R.id.mp3_reply_30_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaControllerCompat.getMediaController(Mp3PlayerActivity.this).getTransportControls().sendCustomAction("com.telvatro.radiolite.stream_reverse_30", null);
                seekRelative(-30);
            }
        });

        previousButton = findViewById(R.id.mp3_player_previous_ib);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If there is no neighbour, the button is disabled and nothing changes; otherwise
                // it stays enabled only if that neighbour has a further neighbour.
                Podcast previous = PodcastManager.getInstance().getPreviousPodcast(podcast);
                if (previous == null) {
                    previousButton.setEnabled(false);
                    return;
                }
                previousButton.setEnabled(PodcastManager.getInstance().getPreviousPodcast(previous) != null);

                // The selection is changed first so that refreshPodcast reads the new episode back
                // from the controller.
                PlaybackController.getInstance().selectPlayable(Mp3PlayerActivity.this, previous);
                refreshPodcast();

                stopPlayback();
            }
        });

        nextButton = findViewById(R.id.mp3_player_next_ib);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the previous button: if there is no next episode the button is disabled;
                // otherwise its state depends on whether one more follows.
                Podcast next = PodcastManager.getInstance().getNextPodcast(podcast);
                if (next == null) {
                    nextButton.setEnabled(false);
                    return;
                }

                nextButton.setEnabled(PodcastManager.getInstance().getNextPodcast(next) != null);

                PlaybackController.getInstance().selectPlayable(Mp3PlayerActivity.this, next);
                refreshPodcast();

                stopPlayback();
            }
        });
    }

    private void showVolumeMenu(View view) {
        new VolumeTooltip(this, view);
    }

    /**
     * While casting, the device name is shown and local volume control is disabled with a greyed
     * icon; ending the cast restores both.
     */
    private void showCastState(boolean visible, String deviceName) {
        if (visible) {
            castLayout.setVisibility(View.VISIBLE);
            TextView tvCast = findViewById(R.id.mp3_cast_tv);
            tvCast.setText(getString(R.string.casting_to, deviceName));

            volumeButton.setEnabled(false);
            volumeButton.setImageResource(R.drawable.ic_baseline_volume_up_24_disable);
        } else {
            castLayout.setVisibility(View.GONE);

            volumeButton.setEnabled(true);
            volumeButton.setImageResource(R.drawable.ic_baseline_volume_up_24);
        }
    }

    /**
     * Reloads the selected episode and resets the screen to BUFFERING, or to ERROR when the stream
     * URL is empty, until the service reports a real state.
     */
    private void refreshPodcast() {
        podcast = (Podcast) PlaybackController.getInstance().getPlayable(this);

        try {
            // Any exception from the image load is swallowed, so missing artwork never stops the
            // rest of the screen from updating.
            Glide.with(this).load(podcast.getImageURL())
                    .apply(
                            new RequestOptions().placeholder(R.drawable.bg_player_default_image)
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    )
                    .into(mainImage);
        } catch (Exception e) {
            // image loading failures are ignored
        }

        stationName.setText(podcast.getName());
        applyPlaybackState(TextUtils.isEmpty(podcast.getStreamURL()) ? PlaybackStateCompat.STATE_ERROR : PlaybackStateCompat.STATE_BUFFERING);

        // Both navigation buttons are enabled only when a neighbouring episode exists.
        previousButton.setEnabled(PodcastManager.getInstance().getPreviousPodcast(podcast) != null);
        nextButton.setEnabled(PodcastManager.getInstance().getNextPodcast(podcast) != null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Assumes the inherited menu contains the alarm item; here it only swaps in this screen's
        // icon.
        MenuItem menuItemAlarm = menu.findItem(R.id.menu_alarm);
        menuItemAlarm.setIcon(R.drawable.ic_alarm_add_white);

        return true;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onBannerAdLoaded() {
        // Animates the layout change as the artwork is hidden to make room for the banner.
        TransitionManager.beginDelayedTransition(findViewById(R.id.player_image_ad_rl));
        mainImage.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes only when the playable changed while stopped, which avoids reloading the image
        // on every return.
        if (podcast != PlaybackController.getInstance().getPlayable(this)) {
            refreshPodcast();
        }

        mediaBrowser.connect();
    }

    @Override
    public void onStop() {
        // Ends polling before disconnecting, since its runnable uses the controller.
        cancelStatusRunnable();
        // The controller is null if the browser never connected, so unregistering is skipped in
        // that case.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        mediaBrowser.disconnect();
        super.onStop();
    }

    /**
     * Always paired with a cancel in callers outside the runnable, so that at most one callback is
     * pending.
     */
    private void scheduleStatusRunnable() {
        handler.postDelayed(statusUpdater, 1000);
    }

    private void cancelStatusRunnable() {
        handler.removeCallbacks(statusUpdater);
    }

    /**
     * Offsets the displayed time only, using seconds; for example, a stored 100 with +30 shows
     * "02:10".
     */
    private void seekRelative(long offset) {
        Object tag = currentTimeView.getTag();
        if (tag == null) {
            return;
        }
        setTimeText(currentTimeView, (long) tag + offset);
    }

    /**
     * Times are in seconds; the bar shows current as a percentage of total, for example 90 of 360
     * gives 25, while the secondary bar takes the buffered percentage as is.
     */
    private void updateProgressViews(long currentTime, long totalTime, int bufferedPercentage) {
        setTimeText(totalTimeView, totalTime);
        setTimeText(currentTimeView, currentTime);

        // A zero total would divide by zero, so the bar is reset to 0 in that case.
        if (totalTime > 0) {
            seekBar.setProgress((int) (currentTime * 100 / totalTime));
        } else {
            seekBar.setProgress(0);
        }
        seekBar.setSecondaryProgress(bufferedPercentage);
    }

    private void setTimeText(TextView textView, long time) {
        // Zero or negative times show "--:--" and leave the view's tag at its previous value.
        if (time <= 0L) {
            textView.setText("--:--");

            return;
        }
        // For example, 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05"; 125 gives
        // "02:05", because the hour field appears only when it is non-zero.
        int sec = (int) (time % 60);
        int min = (int) (time % 3600L) / 60;
        int hour = (int) (time / 3600L);
        if (hour > 0) {
            textView.setText(String.format(Locale.US, "%02d:%02d:%02d", hour, min, sec));
        } else {
            textView.setText(String.format(Locale.US, "%02d:%02d", min, sec));
        }
        // Storing the raw value lets seekRelative and the seek label reuse it without parsing the
        // text.
        textView.setTag(time);
    }

    /**
     * Maps a session playback state onto the buttons, progress indicator, description and polling;
     * the state is also stored as the play button's tag for the click handler.
     */
    private void applyPlaybackState(int state) {
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                // The first PLAYING ends the connecting phase for good, so later buffering shows
                // the shorter message.
                connecting = false;
                loadingProgress.setVisibility(View.INVISIBLE);
                seekControl.setVisibility(View.VISIBLE);
                stationDescription.setTextColor(ContextCompat.getColor(this, R.color.player_action_enabled_bg));
                stationDescription.setText(podcast.getDescription());
                playPauseButton.setEnabled(true);
                playPauseButton.setImageResource(R.drawable.ic_pause_enabled);
                playPauseButton.setTag(PlaybackStateCompat.STATE_PLAYING);
                stopButton.setEnabled(true);
                stopButton.setImageResource(R.drawable.ic_stop_enabled);

                // Cancelling before scheduling keeps repeated PLAYING updates from starting
                // parallel polling chains.
                cancelStatusRunnable();
                scheduleStatusRunnable();

                // occasionally ask the user for a rating while playing
                if (Math.random() > 0.2) {
                    showRatingDialog();
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                loadingProgress.setVisibility(View.INVISIBLE);
                seekControl.setVisibility(View.VISIBLE);
                playPauseButton.setEnabled(true);
                playPauseButton.setImageResource(R.drawable.ic_play_enabled);
                playPauseButton.setTag(PlaybackStateCompat.STATE_PAUSED);
                stopButton.setEnabled(true);
                stopButton.setImageResource(R.drawable.ic_stop_enabled);
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                // Buffering disables play/pause but leaves stop enabled, and it pauses polling
                // until playback resumes.
                loadingProgress.setIndeterminate(true);
                loadingProgress.setVisibility(View.VISIBLE);
                stationDescription.setTextColor(ContextCompat.getColor(this, R.color.player_action_enabled_bg));
                stationDescription.setText(connecting ? R.string.connecting_buffering : R.string.buffering);
                playPauseButton.setEnabled(false);
                playPauseButton.setImageResource(R.drawable.ic_pause_disabled);
                playPauseButton.setTag(PlaybackStateCompat.STATE_BUFFERING);
                stopButton.setEnabled(true);
                stopButton.setImageResource(R.drawable.ic_stop_enabled);

                cancelStatusRunnable();
                break;
            // The error state shows a determinate progress bar, hides seeking and disables stop,
            // while play stays enabled as a retry.
            case PlaybackStateCompat.STATE_ERROR:
                loadingProgress.setIndeterminate(false);
                loadingProgress.setVisibility(View.VISIBLE);
                seekControl.setVisibility(View.INVISIBLE);
                stationDescription.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                stationDescription.setText(R.string.podcast_error_try_again_later);
                playPauseButton.setEnabled(true);
                playPauseButton.setImageResource(R.drawable.ic_play_enabled);
                playPauseButton.setTag(PlaybackStateCompat.STATE_ERROR);
                stopButton.setEnabled(false);
                stopButton.setImageResource(R.drawable.ic_stop_disabled);

                cancelStatusRunnable();
                break;
            // Covers states such as NONE and STOPPED; it leaves the visibility of the progress and
            // seek views as they were.
            default:
                loadingProgress.setIndeterminate(false);
                stationDescription.setText(podcast.getDescription());
                playPauseButton.setEnabled(true);
                playPauseButton.setImageResource(R.drawable.ic_play_enabled);
                playPauseButton.setTag(state);
                stopButton.setEnabled(false);
                stopButton.setImageResource(R.drawable.ic_stop_disabled);

                cancelStatusRunnable();
                break;
        }
    }

    /**
     * PLAYING pauses and PAUSED resumes through a custom action; NONE, ERROR and STOPPED start
     * playback, and any other state, such as BUFFERING, is ignored.
     */
    @Override
    protected void handleMiniPlayerClick(int playbackState) {
        AnalyticsEvents.logPodcastMainControl(this);

        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            MediaControllerCompat.getMediaController(this).getTransportControls().pause();
            return;
        }
        if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
            MediaControllerCompat.getMediaController(this).getTransportControls().sendCustomAction("com.telvatro.radiolite.resume", null);
            return;
        }
        if (playbackState == PlaybackStateCompat.STATE_NONE || playbackState == PlaybackStateCompat.STATE_ERROR
                || playbackState == PlaybackStateCompat.STATE_STOPPED) {
            MediaControllerCompat.getMediaController(this).getTransportControls().play();
        }
    }

    /**
     * Receives session updates for as long as it is registered, from onConnected until onStop.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            AppLog.debug(TAG, "controllerCallback#onPlaybackStateChanged() - " + state.getState());
            applyPlaybackState(state.getState());
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            AppLog.debug(TAG, "controllerCallback#onExtrasChanged()");
            // Each extras bundle is handled by one branch only: alarm status first, then the
            // timeout error, cast session, progress and station change, in that order.
            if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                updateAlarmIconLight(extras.getLong("com.telvatro.radiolite.alarm-status"));
            } else {
                if (extras.containsKey("com.telvatro.radiolite.player-timeout")) {
                    showPlaybackError(extras.getString("com.telvatro.radiolite.player-timeout"));
                } else if (extras.containsKey("com.telvatro.radiolite.cast-session")) {
                    if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                        showCastState(true, extras.getString("com.telvatro.radiolite.cast-device-name"));
                    } else {
                        showCastState(false, null);
                    }
                } else if (extras.containsKey("com.telvatro.radiolite.current_stream_time") || extras.containsKey("com.telvatro.radiolite.stream_casting")) {
                    // Missing keys read as 0 from the Bundle, so a bundle carrying only the
                    // casting key shows "--:--" times and an empty bar.
                    updateProgressViews(extras.getLong("com.telvatro.radiolite.current_stream_time"),
                            extras.getLong("com.telvatro.radiolite.total_time_from_play"),
                            extras.getInt("com.telvatro.radiolite.buffered_percentage"));
                } else if (extras.getBoolean("com.telvatro.radiolite.STATION_CHANGED", false)) {
                    // Handled only when the flag is present and true; bundles that match none of
                    // the branches are ignored.
                    refreshPodcast();
                }
            }
        }
    };

    /**
     * Applies the general error state, then replaces the text with a casting message for the two
     * cast error codes.
     */
    private void showPlaybackError(String message) {
        applyPlaybackState(PlaybackStateCompat.STATE_ERROR);

        if ("PLAYER_ERROR_TIMEOUT_CAST".equals(message) || "PLAYER_ERROR_CAST".equals(message)) {
            stationDescription.setText(R.string.casting_failed);
        }
    }

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            // Runs after connect succeeds; from here on, getMediaController(this) returns the new
            // controller that the buttons and polling rely on.
            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
            try {
                MediaControllerCompat mediaController = new MediaControllerCompat(Mp3PlayerActivity.this, token);
                // The controller is attached before the callback and the custom action, so later
                // calls can find it on the activity.
                MediaControllerCompat.setMediaController(Mp3PlayerActivity.this, mediaController);
                mediaController.registerCallback(controllerCallback);
                // Tells the service that this controller is registered, before the first state is
                // read.
                mediaController.getTransportControls().sendCustomAction("com.telvatro.radiolite.media-registered", null);

                // An episode without a stream URL goes straight to ERROR, and polling is not
                // started.
                if (TextUtils.isEmpty(podcast.getStreamURL())) {
                    applyPlaybackState(PlaybackStateCompat.STATE_ERROR);
                } else {
                    // Applies the session's current state at once, rather than waiting for the
                    // next change.
                    int state = mediaController.getPlaybackState().getState();
                    applyPlaybackState(state);

                    // Restarts polling after reconnecting, since onStop cancelled it.
                    cancelStatusRunnable();
                    scheduleStatusRunnable();
                }
            } catch (Exception e) {
                // A failure here is only logged, and the screen stays in the state refreshPodcast
                // set.
                AppLog.error(TAG, e.getMessage());
            }
        }
    };
}
