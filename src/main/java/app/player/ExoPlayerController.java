/*
 * Plays one podcast, recorded file or station at a time through a single ExoPlayer and reports its
 * state to a PlaybackCallback. play() takes audio focus and registers the noisy-output receiver,
 * then either unpauses the current player or rebuilds one in preparePlayer. preparePlayer picks
 * buffering, data source, media source type and repeat mode by the kind of playable and whether it
 * has a local file. The inner listener maps player states to callbacks and, while autoStart is
 * true, restarts once after a source error. Pausing, stopping or ending schedules a delayed
 * release that frees the player, receiver and focus unless playback becomes ready and playing
 * again.
 */
package app.player;

import app.helpers.AppLog;
import app.helpers.MediaNotifications;
import app.helpers.PlayableInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import okhttp3.OkHttpClient;

import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Station;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

public class ExoPlayerController implements PlayerControls, AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "ExoPlayerController";
    private final Context context;
    private final PlaybackCallback callback;
    /**
     * Compared by reference in play() and isCurrentlyPlaying, so an equal but distinct object
     * counts as a new playable and rebuilds the player.
     */
    private Playable currentPlayable;
    private ExoPlayer player;
    private PlayerListener playerListener;
    /**
     * Makes register and unregister run at most once each; it is set before registering, so a
     * registration that throws still counts as registered.
     */
    private boolean noisyReceiverRegistered = false;
    /**
     * Three states: null means undecided for the current playable, true allows one automatic
     * restart after a source error, false means that restart was used; false turns back to true
     * once playback is ready and playing.
     */
    private Boolean autoStart;
    /**
     * Set when focus is lost while playing and consumed on focus gain; releasePlayer clears it.
     */
    private boolean resumeAfterFocusGain;
    /**
     * Non-null only while a delayed clear-out is pending.
     */
    private Handler clearHandler;
    /**
     * Built lazily on API 26 and later and reused, so request and abandon use the same object.
     */
    private AudioFocusRequest audioFocusRequest;
    /**
     * True only for a podcast whose disable-cache value is empty, so it also guards every cast of
     * the playable to Podcast.
     */
    private boolean cacheEnabled;
    /**
     * Wall-clock milliseconds of the first ready-and-playing state, or 0 when not yet reached.
     */
    private long playStartTime;

    public ExoPlayerController(Context context, PlaybackCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private void registerNoisyReceiver() {
        if (noisyReceiverRegistered) return;
        noisyReceiverRegistered = true;
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        try {
            context.registerReceiver(noisyReceiver, filter);
        } catch (Exception ex) {
            AppLog.logException(TAG, "NoisyReceiver", ex);
        }
    }

    /**
     * Also abandons audio focus, so every path that drops the receiver drops focus too; when the
     * receiver was not registered it returns early and keeps focus.
     */
    private void unregisterNoisyReceiver() {
        if (!noisyReceiverRegistered) return;
        noisyReceiverRegistered = false;
        try {
            context.unregisterReceiver(noisyReceiver);
        } catch (Exception ex) {
            AppLog.logException(TAG, "unregisterReceiver(mNoisyReceiver)", ex);
        }
        AudioManager amgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A request object only exists on API 26 and later, so older systems use the listener
        // form.
        if (audioFocusRequest != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                amgr.abandonAudioFocusRequest(audioFocusRequest);
            }
        } else {
            amgr.abandonAudioFocus(this);
        }
    }

    /**
     * The playable must be a Podcast, RadioRecord or Station, since any other type reaches the
     * Station cast; the new player starts preparing with playWhenReady already set.
     */
    private void preparePlayer(Playable playable) {
        // Release any previous player
        if (player != null) {
            // The listener is removed first so stopping the old player does not report an idle
            // state through callback.onStopped.
            player.removeListener(playerListener);
            player.stop();
            player.release();
            player = null;
        }

        URI localUri = null;
        String url = "";
        cacheEnabled = false;

        final boolean isPodcast = (playable instanceof Podcast);

        // Resolve source
        if (isPodcast) {
            Podcast podcast = (Podcast) playable;
            // A null local URI means the podcast is streamed from url instead.
            localUri = DownloadStorage.getPodcastUri(context, podcast);
            url = podcast.getStreamURL();
            // Respect podcast-level cache disable flag
            cacheEnabled = TextUtils.isEmpty(podcast.getDisableCache());
        } else if (playable instanceof RadioRecord) {
            RadioRecord radioRecord = (RadioRecord) playable;
            localUri = radioRecord.getLocalFile().toURI();
        } else {
            url = ((Station) playable).getStreamURL();
        }

        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context)
                .build();

        // Build player with appropriate behavior
        ExoPlayer.Builder builder;
        // Only a streamed podcast gets the custom load control.
        if (localUri != null || !isPodcast) {
            // Local podcast/record or Station: keep defaults
            builder = new ExoPlayer.Builder(context);
        } else {
            // Buffers up to one hour ahead (min and max 3,600,000 ms), starts once 5 s are
            // buffered and resumes after a rebuffer once 2.5 s are buffered.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                    .setBufferDurationsMs(
                            3600000,
                            3600000,
                            5000,
                            2500)
                    .build();
            builder = new ExoPlayer.Builder(context).setLoadControl(loadControl);
        }
        player = builder.build();

        playerListener = new PlayerListener();
        player.addListener(playerListener);

        // HTTP client with 10 second timeouts
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        OkHttpDataSource.Factory httpDataSourceFactory = new OkHttpDataSource.Factory(okHttpClient);
        httpDataSourceFactory.setUserAgent(PlayableInfo.getUserAgent(context, playable));
        httpDataSourceFactory.setTransferListener(bandwidthMeter);

        // The caching factory is used only for a streamed podcast with caching on; the cast holds
        // because cacheEnabled is only set for podcasts.
        DataSource.Factory dataSourceFactory = (localUri == null && cacheEnabled)
                ? new PodcastPlayerFactory(context, bandwidthMeter, httpDataSourceFactory, (Podcast) playable)
                : new DefaultDataSource.Factory(context, httpDataSourceFactory).setTransferListener(bandwidthMeter);

        final com.google.android.exoplayer2.audio.AudioAttributes exoAttributes = new com.google.android.exoplayer2.audio.AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build();
        // False keeps ExoPlayer from handling audio focus itself, since this class does that
        // through AudioManager.
        player.setAudioAttributes(exoAttributes, false);

        MediaSource mediaSource;
        // A local file plays once with no repeat.
        if (localUri != null) {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(new MediaItem.Builder().setUri(localUri.toString()).build());
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
        } else if (url.contains(".m3u8")) {
            if (autoStart == null) autoStart = true;
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(200))
                    .createMediaSource(new MediaItem.Builder().setUri(url).setMimeType("application/x-mpegURL").build());
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
        } else {
            // A streamed progressive podcast leaves autoStart null, so its source errors are
            // reported rather than restarted, while a station gets one restart and repeats its
            // stream.
            if (!isPodcast && autoStart == null) {
                autoStart = true;
            }
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(new MediaItem.Builder().setUri(url).build());
            if (isPodcast) {
                player.setRepeatMode(Player.REPEAT_MODE_OFF);
            } else {
                player.setRepeatMode(Player.REPEAT_MODE_ONE);
            }
        }
        // Apply resume position if available
        if (cacheEnabled && PodcastManager.getInstance().getResumePosition(context, (Podcast) playable) > 0) {
            player.seekTo(((Podcast) playable).getResumePositionInSec() * 1000L);
            player.setMediaSource(mediaSource, false);
        } else {
            player.setMediaSource(mediaSource);
        }
        player.prepare();
        player.setVolume(1.0f);
        player.setPlayWhenReady(true);

        // Elapsed time for the new stream counts from its first ready-and-playing state.
        playStartTime = 0;
    }

    /**
     * playWhenReady is not checked, so a paused but ready player counts and play() only unpauses
     * it.
     */
    private boolean isCurrentlyPlaying(Playable playable) {
        return (player != null && player.getPlaybackState() == Player.STATE_READY && playable == currentPlayable);
    }

    /**
     * Any exception is logged and treated as no active call.
     */
    private boolean isPhoneCallActive() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            return (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
        } catch (Exception ex) {
            AppLog.logException(TAG, "isPhoneCallActive", ex);
        }
        return false;
    }

    /**
     * Stops playback when the audio output is about to become noisy.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.debug(TAG, "mNoisyReceiver - onReceive so stopping");
            // onStop also unregisters this receiver, abandons focus and schedules the release.
            ExoPlayerController.this.onStop();
        }
    };

    // Reset the stored resume position of the current podcast
    private void resetResumePosition() {
        if (player == null) return;
        final Playable playable = currentPlayable;
        // Stores a position of 0 through the callback once a cached podcast ends.
        if (playable != null && cacheEnabled) {
            Podcast podcast = (Podcast) playable;
            podcast.setResumePositionInSec(0);
            callback.saveResumePosition(podcast);
        }
    }

    /**
     * Only sets the flag and never clears it; focus gain and releasePlayer clear it.
     */
    private void rememberWasPlaying() {
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
            resumeAfterFocusGain = true;
        }
    }


    @Override
    public void seekTo(int seekBySec) {
        if (player == null) {
            return;
        }

        if (player.getPlaybackState() == Player.STATE_READY) {
            long curPos = player.getContentPosition();
            curPos += (seekBySec * 1000);
            if (cacheEnabled)
                ((Podcast) currentPlayable).setResumePositionInSec((int) curPos / 1000);
            player.seekTo(curPos);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void seekToPercent(long percent) {
        if (player == null) {
            return;
        }

        if (player.getPlaybackState() == Player.STATE_READY) {
            long dur = player.getDuration();
            long seekBy = dur * percent / 100;
            if (cacheEnabled)
                ((Podcast) currentPlayable).setResumePositionInSec((int) seekBy / 1000);
            player.seekTo(seekBy);
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        if (player == null) {
            return;
        }
        // Only a ready and playing player is paused, and only then is the 150 s release scheduled.
        if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            scheduleClearOut();
        }
    }

    /**
     * Clears clearHandler first so a later schedule makes a new handler; reports onStopped only if
     * the player is still ready, then frees player, receiver and focus.
     */
    private final Runnable clearOutRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.debug(TAG, "mClearOutRunnable - called");
            clearHandler = null;
            if (player != null) {
                if (player.getPlaybackState() == Player.STATE_READY) {
                    callback.onStopped();
                }
                releasePlayer();
            }
        }
    };

    /**
     * Restarts a 150,000 ms (2.5 min) timer; the no-argument Handler binds to the calling thread's
     * looper, so callers need one.
     */
    private void scheduleClearOut() {
        if (clearHandler == null) {
            clearHandler = new Handler();
        } else {
            clearHandler.removeCallbacks(clearOutRunnable);
        }
        clearHandler.postDelayed(clearOutRunnable, 150000);
    }

    private void cancelClearOut() {
        if (clearHandler == null) {
            return;
        }
        clearHandler.removeCallbacks(clearOutRunnable);
        clearHandler = null;
    }

    /**
     * Dereferences player without a check, so callers must ensure it is non-null; receiver, focus
     * and timer are dropped before the player is released.
     */
    private void releasePlayer() {
        resumeAfterFocusGain = false;
        unregisterNoisyReceiver();
        cancelClearOut();
        player.removeListener(playerListener);
        player.release();
        player = null;
        playerListener = null;
    }

    /**
     * Returns true only when focus is granted; on API 26 and later the cached request object is
     * used.
     */
    private boolean requestAudioFocus() {
        final AudioManager amgr = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = amgr.requestAudioFocus(buildAudioFocusRequest());
        } else {
            result = amgr.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Pausing when ducked makes the system send AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK to
     * onAudioFocusChange instead of ducking on its own, so doOnAudioFocusChangeDuck decides.
     */
    private AudioFocusRequest buildAudioFocusRequest() {
        if (audioFocusRequest != null) {
            return audioFocusRequest;
        }

        final AudioAttributes playbackAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes)
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(this)
                .build();
        return audioFocusRequest;
    }

    /**
     * Only when ready: jumps to the default position, which for a live stream is the live edge,
     * and makes sure playback runs.
     */
    public void ensurePlaying() {
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() != Player.STATE_READY) {
            return;
        }
        player.seekToDefaultPosition();
        if (!player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public synchronized void play(Playable playable) {
        if (!requestAudioFocus()) {
            callback.onStopped();
            return;
        }
        registerNoisyReceiver();
        if (isCurrentlyPlaying(playable)) {
            if (!player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
        } else {
            if (currentPlayable != playable) {
                autoStart = null;
            }
            preparePlayer(playable);
            // Set after preparePlayer, so during preparation it still holds the previous playable.
            currentPlayable = playable;
        }
    }

    @Override
    public void resume() {
        if (player == null) {
            return;
        }
        // When not ready this stops the player and gives up the receiver and focus instead of
        // resuming.
        if (player.getPlaybackState() != Player.STATE_READY) {
            unregisterNoisyReceiver();
            player.stop();
            return;
        }
        if (!player.getPlayWhenReady()) {
            player.setPlayWhenReady(true);
        }
        // Restores full volume after a duck to 0.2.
        player.setVolume(1.0f);
    }

    private class PlayerListener implements Player.Listener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            AppLog.debug(TAG, "onPlayerStateChanged: playbackState=" + playbackState + " playWhenReady=" + playWhenReady);
            switch (playbackState) {
                // ready
                case Player.STATE_READY:
                    // Ready and playing cancels a pending release, stamps the start time once and
                    // turns a used autoStart back to true so the next source error may restart
                    // again.
                    if (playWhenReady) {
                        cancelClearOut();
                        if (playStartTime == 0)
                            playStartTime = System.currentTimeMillis();
                        if (autoStart != null && autoStart == false)
                            autoStart = true;
                        callback.onPlaying();
                    } else {
                        callback.onPaused();
                    }
                    break;

                // ended
                case Player.STATE_ENDED:
                    // Order: store a zero resume position, drop receiver and focus, schedule the
                    // release, then report completion before stopped.
                    resetResumePosition();
                    unregisterNoisyReceiver();
                    scheduleClearOut();
                    callback.onCompleted(currentPlayable);
                    playStartTime = 0;
                    callback.onStopped();
                    break;

                // idle or buffering
                case Player.STATE_IDLE:
                case Player.STATE_BUFFERING:
                    // Idle reports stopped and clears the start time; buffering only reports
                    // buffering.
                    if (playbackState == Player.STATE_IDLE) {
                        playStartTime = 0;
                        callback.onStopped();
                        break;
                    }
                    callback.onBuffering();
                    break;

            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Other PlaybackException types are ignored here.
            if (error instanceof ExoPlaybackException) {
                handlePlayerError((ExoPlaybackException) error);
            }
        }

        /**
         * Goes through play() so focus and the receiver are taken again, since releasePlayer drops
         * both right after the restart is posted.
         */
        private void restartPlayback() {
            play(currentPlayable);
        }

        private void handlePlayerError(ExoPlaybackException exoError) {
            // Only TYPE_SOURCE can trigger an automatic restart, and only once until playback succeeds
            // again.
            boolean canRestartAutomatically = true;
            String what;
            switch (exoError.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    AppLog.error(TAG, "onPlayerError: TYPE_SOURCE");
                    what = exoError.getSourceException().getMessage();
                    break;

                case ExoPlaybackException.TYPE_RENDERER:
                    callback.onRendererError();
                    AppLog.error(TAG, "onPlayerError: TYPE_RENDERER");
                    what = exoError.getRendererException().getMessage();
                    canRestartAutomatically = false;
                    break;

                case ExoPlaybackException.TYPE_UNEXPECTED:
                    AppLog.error(TAG, "onPlayerError: TYPE_UNEXPECTED");
                    what = exoError.getUnexpectedException().getMessage();
                    canRestartAutomatically = false;
                    break;

                default:
                    what = "Unknown: " + exoError;
                    canRestartAutomatically = false;
                    break;
            }
            AppLog.error(TAG, "onPlayerError: what=" + what);
            playStartTime = 0;
            // The restart runs 500 ms later on the current thread's looper; by then the player is
            // null, so play() rebuilds it and keeps autoStart false.
            if ((autoStart != null && autoStart == true) && canRestartAutomatically) {
                autoStart = false;
                new Handler().postDelayed(this::restartPlayback, 500);
                AppLog.error(TAG, "onPlayerError: restarting the player");
            } else {
                callback.reportError("PLAYER_ERROR_LOCAL", "ExoPlayer onPlayerError: what=" + what);
            }
            // Runs in both branches, so the failed player never survives this call.
            releasePlayer();
        }
    }
    @Override
    public long getPosition() {
        if (player == null) {
            return -1;
        }
        if (player.getPlaybackState() != Player.STATE_READY) {
            return -1;
        }
        return player.getCurrentPosition();
    }

    /**
     * Ignored unless the player is ready.
     */
    public void setVolumeLevel(float level) {
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_READY) {
            player.setVolume(level);
        }
    }

    @Override
    public void release() {
        playStartTime = 0;
        if (player != null) {
            releasePlayer();
        }
    }

    @Override
    public void saveProgress() {
        if (player == null) {
            return;
        }
        final Playable playable = currentPlayable;
        if (playable != null && cacheEnabled) {
            int pos = getCurrentPositionSec();
            if (pos < 1) return;
            ((Podcast) playable).setResumePositionInSec(pos);
            callback.saveResumePosition((Podcast) playable);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null &&
                player.getPlaybackState() == Player.STATE_READY &&
                player.getPlayWhenReady();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                AppLog.debug(TAG, "onAudioFocusChange - AUDIOFOCUS_GAIN");
                doOnAudioFocusChangeGain();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                doOnAudioFocusChangeDuck();
                AppLog.debug(TAG, "onAudioFocusChange - AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                doOnAudioFocusChangeLossTransient();
                AppLog.debug(TAG, "onAudioFocusChange - AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                doOnAudioFocusChangeLoss();
                AppLog.debug(TAG, "onAudioFocusChange - AUDIOFOCUS_LOSS");
                break;
        }
    }

    private void doOnAudioFocusChangeLossTransient() {
        rememberWasPlaying();
        onPause();
    }

    /**
     * A permanent loss is handled like a transient one: it pauses, keeps resumeAfterFocusGain, and
     * the pause schedules the release, which clears that flag.
     */
    private void doOnAudioFocusChangeLoss() {
        rememberWasPlaying();
        onPause();
    }

    /**
     * A user setting chooses between pausing and lowering volume to 0.2; focus gain restores 1.0.
     */
    public void doOnAudioFocusChangeDuck() {
        if (MediaNotifications.isPauseInsteadOfDucking(context)) {
            rememberWasPlaying();
            onPause();
        } else {
            setVolumeLevel(0.2f);
        }
    }

    private void doOnAudioFocusChangeGain() {
        // During an off-hook call the flag stays set, so a later gain can still resume.
        if (!isPhoneCallActive() && resumeAfterFocusGain) {
            resumeAfterFocusGain = false;
            resume();
        } else {
            setVolumeLevel(1.0f);
        }
    }

    @Override
    public void onStop() {
        playStartTime = 0;
        if (player == null) {
            return;
        }
        player.stop();
        unregisterNoisyReceiver();
        scheduleClearOut();
    }

    /**
     * Whole seconds, truncated, e.g. 95,900 ms gives 95; 0 when not ready.
     */
    public int getCurrentPositionSec() {
        if (player != null && player.getPlaybackState() == Player.STATE_READY) {
            return (int) (player.getCurrentPosition() / 1000);
        }
        return 0;
    }

    @Override
    public Bundle getPlaybackInfo() {
        Bundle bundle = new Bundle();
        if (player == null)
            return bundle;
        // Podcasts store the time keys as longs plus a buffered percentage, other playables store
        // ints under the same keys, so readers must use the matching type.
        if (currentPlayable instanceof Podcast) {
            bundle.putLong("com.telvatro.radiolite.current_stream_time", player.getCurrentPosition() / 1000);
            bundle.putLong("com.telvatro.radiolite.total_time_from_play", player.getDuration() / 1000);
            bundle.putInt("com.telvatro.radiolite.buffered_percentage", player.getBufferedPercentage());
        } else {
            bundle.putInt("com.telvatro.radiolite.current_stream_time", (int) (player.getCurrentPosition() / 1000));
            // For non-podcasts, total time is wall-clock time since the first ready-and-playing
            // callback, and 0 before it.
            bundle.putInt("com.telvatro.radiolite.total_time_from_play", playStartTime == 0 ? 0 : (int) ((System.currentTimeMillis() - playStartTime) / 1000));
        }
        return bundle;
    }

}
