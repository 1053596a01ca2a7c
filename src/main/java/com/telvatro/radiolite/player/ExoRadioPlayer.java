/*
 * Plays radio stations, podcasts and local recordings through one ExoPlayer instance and reports
 * state changes to a RadioPlayerListener. onPlayInitialize first takes audio focus and registers
 * the becoming-noisy receiver. It then either resumes the loaded item or tears down and rebuilds
 * the player, choosing the data source and media source by item type and URL. Callbacks in the
 * inner listener drive the listener notifications, a one-time automatic restart after a source
 * error, and an idle timer that releases the player 150 seconds after a pause, stop or end unless
 * playback resumes. System focus changes route back into onPlay, onPause and setVolume, and most
 * control methods return early when the player is null or not READY.
 */
package com.telvatro.radiolite.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.LogUtil;
import com.telvatro.radiolite.util.RadioServiceUtil;
import com.telvatro.radiolite.util.StationUtil;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.MimeTypes;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ExoRadioPlayer implements RadioInterFace, AudioManager.OnAudioFocusChangeListener {
    private final static String LOG_TAG = ExoRadioPlayer.class.getSimpleName();
    /**
     * Used as both the minimum and maximum buffer duration for network podcasts, so up to an hour
     * of audio can be held ahead of the play position.
     */
    private static final int BUFFER_LENGTH_IN_MS = 60 * 60 * 1000;//60 Min
    /**
     * Milliseconds (150 s) the player is kept after a pause, stop or end before the clear-out
     * runnable releases it.
     */
    private static final long CLEAR_OUT_DELAY = 150 * 1000;
    /**
     * A stream URL containing this substring is built as an HLS source; any other remote URL is
     * built as a progressive source.
     */
    public final static String M3U8 = ".m3u8";

    private final Context mContext;
    private final RadioPlayerListener mListener;
    private ExoPlayer mExoPlayer;
    private ExoPlayerEventListener mPlayerEventListener;
    private Playable mCurrentlyPlaying;
    /**
     * mEventsRegistered marks whether the noisy receiver is registered, so start and stop handling
     * each run once per transition. mPersistPosForPodcast is true only for a podcast whose
     * disable-cache value is empty, and it also guards every cast of mCurrentlyPlaying to Podcast.
     */
    private boolean mEventsRegistered, mPersistPosForPodcast;
    private AudioFocusRequest mAudioFocusRequest;
    private Handler mClearOutHandler;
    /**
     * Three states: null means no restart is armed for this item, true means one automatic restart
     * after a source error is available, and false means that restart was used. A later successful
     * READY rearms it to true, and switching to a different item resets it to null.
     */
    private Boolean mHandleSourceFailureOnceForRadio;
    /**
     * Wall-clock milliseconds when playback first reached READY with play requested, or 0 when not
     * playing; it is reset on stop, release, error, idle and every rebuild.
     */
    private long mRadioStartTime;

    public ExoRadioPlayer(Context context, RadioPlayerListener listener) {
        mContext = context;
        mListener = listener;
    }

    @Override
    public synchronized void onPlayInitialize(Playable playable) {
        // Focus is requested before anything else; if it is denied, the listener hears stopped and
        // no player work happens.
        boolean success = tryToGetAudioFocus();
        if (!success) {
            mListener.onRadioPlayerOnStopped();
            return;
        }
        handleStartPlayingEvents();
        // Requires an identity match plus the READY state, so a paused READY player is resumed,
        // but a buffering or idle player for the same item is rebuilt.
        if (isCurrentlyStreamingThis(playable)) {
            // Already loaded, resume if paused
            if (!mExoPlayer.getPlayWhenReady()) {
                mExoPlayer.setPlayWhenReady(true);
            }
        } else {
            // Reference comparison: re-initialising the same object, as the delayed restart after
            // an error does, keeps the retry flag at false, so a second source error goes to the
            // listener instead of looping.
            if (mCurrentlyPlaying != playable) {
                //reset to initial state
                mHandleSourceFailureOnceForRadio = null;
            }
            initializeExoPlayer(playable);
            mCurrentlyPlaying = playable;
        }
    }

    //------------------------------
    // Public controls
    //------------------------------
    @Override
    public void onPlay() {
        // Reached from callers and from AUDIOFOCUS_GAIN. When the player is not READY there is
        // nothing to resume, so it is stopped and the receiver and focus are released instead.
        if (mExoPlayer == null) return;
        if (mExoPlayer.getPlaybackState() != ExoPlayer.STATE_READY) {
            handleStopPlayingEvents();
            mExoPlayer.stop();
            return;
        }

        // Pause via AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, return volume
        if (!mExoPlayer.getPlayWhenReady()) {
            mExoPlayer.setPlayWhenReady(true);
        }
        mExoPlayer.setVolume(1f);
    }

    @Override
    public void onPause() {
        if (mExoPlayer == null) return;
        // Only a ready, playing player is paused, so repeated pause calls don't restart the
        // clear-out timer.
        if (mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY && mExoPlayer.getPlayWhenReady()) {
            mExoPlayer.setPlayWhenReady(false);
            // Schedules release of the player after CLEAR_OUT_DELAY unless a READY-and-playing
            // callback cancels it first.
            startClearOutTimer();
        }
    }

    @Override
    public void onStop() {
        mRadioStartTime = 0;
        if (mExoPlayer == null) return;
        // The instance itself is not released here; the clear-out timer releases it later.
        mExoPlayer.stop();
        handleStopPlayingEvents();
        startClearOutTimer();
    }

    @Override
    public void onRelease() {
        mRadioStartTime = 0;
        if (mExoPlayer != null) {
            // Releases immediately, which also cancels any pending clear-out.
            clearOutAll();
        }
    }

    @Override
    public void setVolume(float volume) {
        // Ignored unless READY, so a duck that arrives while buffering leaves the volume
        // unchanged.
        if (mExoPlayer != null && mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
            mExoPlayer.setVolume(volume);
        }
    }

    @Override
    public void seekTo(long percent) {
        if (mExoPlayer == null) return;
        if (mExoPlayer.getPlaybackState() != ExoPlayer.STATE_READY) return;
        // Percent of total duration, e.g. a 3,600,000 ms episode at 25 gives 900,000 ms.
        long position = (mExoPlayer.getDuration() * percent) / 100;
        // The stored resume seconds follow the seek, so a later rebuild resumes at the new point.
        if (mPersistPosForPodcast) {
            ((Podcast) mCurrentlyPlaying).setResumePositionInSec((int) position / 1000);
        }
        mExoPlayer.seekTo(position);
        mExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void seekTo(int seconds) {
        if (mExoPlayer == null) return;
        if (mExoPlayer.getPlaybackState() != ExoPlayer.STATE_READY) return;
        // Relative jump from the current content position: 60,000 ms plus 15 s gives 75,000 ms,
        // and a negative count rewinds.
        long position = mExoPlayer.getContentPosition() + (seconds * 1000);
        if (mPersistPosForPodcast) {
            ((Podcast) mCurrentlyPlaying).setResumePositionInSec((int) position / 1000);
        }
        mExoPlayer.seekTo(position);
        mExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public boolean isCurrentlyPlaying() {
        return mExoPlayer != null && mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY && mExoPlayer.getPlayWhenReady();
    }

    @Override
    public Bundle getPlayStreamStatus() {
        Bundle statusBundle = new Bundle();
        if (mExoPlayer == null) return statusBundle;
        if (mCurrentlyPlaying instanceof Podcast) {
            // Podcasts report position and duration in seconds as longs, plus the buffered
            // percent; stations use int values under the same keys.
            statusBundle.putLong("com.telvatro.radiolite.current_stream_time", mExoPlayer.getCurrentPosition() / 1000);
            statusBundle.putLong("com.telvatro.radiolite.total_time_from_play", mExoPlayer.getDuration() / 1000);
            statusBundle.putInt("com.telvatro.radiolite.buffered_percentage", mExoPlayer.getBufferedPercentage());
        } else {
            statusBundle.putInt("com.telvatro.radiolite.current_stream_time", (int) (mExoPlayer.getCurrentPosition() / 1000));
            // Wall-clock seconds since playback first reached READY (0 before it), not the stream
            // position.
            statusBundle.putInt("com.telvatro.radiolite.total_time_from_play", mRadioStartTime == 0 ? 0 : (int) ((System.currentTimeMillis() - mRadioStartTime) / 1000));
        }
        return statusBundle;
    }

    @Override
    public int getCurrentPlayPosition() {
        if (mExoPlayer != null && mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
            return (int) (mExoPlayer.getCurrentPosition() / 1000);
        }
        return 0;
    }

    @Override
    public long getCurrentPlayPositionMS() {
        if (mExoPlayer != null && mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
            return mExoPlayer.getCurrentPosition();
        }
        // -1 signals no ready player, unlike getCurrentPlayPosition, which returns 0 in that case.
        return -1;
    }

    @Override
    public void persistCurrentPodcastPosition() {
        if (mExoPlayer == null) return;
        if (mCurrentlyPlaying == null || !mPersistPosForPodcast) return;

        int position = getCurrentPlayPosition();
        // Positions under one second are skipped, so an unready player, which reports 0, does not
        // overwrite a saved resume point.
        if (position < 1) return;

        Podcast podcast = (Podcast) mCurrentlyPlaying;
        podcast.setResumePositionInSec(position);
        mListener.onRadioPlayerPodcastTimeChanged(podcast);
    }

    /**
     * Jumps to the default position, the live edge for a live stream, and resumes if paused;
     * ignored unless READY.
     */
    public void goLive() {
        if (mExoPlayer == null) return;
        if (mExoPlayer.getPlaybackState() != ExoPlayer.STATE_READY) return;

        mExoPlayer.seekToDefaultPosition();
        if (!mExoPlayer.getPlayWhenReady()) {
            mExoPlayer.setPlayWhenReady(true);
        }
    }
    //------------------------------
    // ExoPlayer initialization
    //------------------------------

    private void initializeExoPlayer(Playable playable) {
        // Any previous instance is detached and released first, so each call leaves a single
        // player bound to the new item.
        if (mExoPlayer != null) {
            mExoPlayer.removeListener(mPlayerEventListener);
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }

        boolean isPlayablePodcast = playable instanceof Podcast;
        URI localSourceFile = null;
        String tempURL = "";
        mPersistPosForPodcast = false;
        //Preparations for loading source
        if (isPlayablePodcast) {
            Podcast podcast = (Podcast) playable;
            // A local copy, when one is returned, takes precedence over the stream URL below.
            localSourceFile = CacheUtil.getPodcastLocalSourceIfExists(mContext, podcast);
            tempURL = podcast.getStreamURL();
            mPersistPosForPodcast = TextUtils.isEmpty(podcast.getDisableCache());
        } else if (playable instanceof RadioRecord) {
            RadioRecord radioRecord = (RadioRecord) playable;
            // Recordings always play from their local file.
            localSourceFile = radioRecord.getLocalFile().toURI();
        } else {
            // Anything that is neither a podcast nor a recording is cast to Station.
            Station station = (Station) playable;
            tempURL = station.getStreamURL();
        }

        // BandwidthMeter is used for both HlsMediaSource and ProgressiveMediaSource
        DefaultBandwidthMeter bandwidthMeter =
                new DefaultBandwidthMeter.Builder(mContext).build();

        // Only podcasts streamed from the network get the hour-long buffer, needing 5 s buffered
        // to start and 2.5 s after a rebuffer; stations and local files use the defaults.
        if (localSourceFile == null && isPlayablePodcast) {
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                    .setBufferDurationsMs(BUFFER_LENGTH_IN_MS, BUFFER_LENGTH_IN_MS, 5000, 2500)
                    .build();
            mExoPlayer = new ExoPlayer.Builder(mContext)
                    .setLoadControl(loadControl)
                    .build();
        } else {
            mExoPlayer = new ExoPlayer.Builder(mContext).build();
        }
        mPlayerEventListener = new ExoPlayerEventListener();
        mExoPlayer.addListener(mPlayerEventListener);

        final OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        OkHttpDataSource.Factory httpDataSourceFactory =
                new OkHttpDataSource.Factory(okClient);
        httpDataSourceFactory.setUserAgent(StationUtil.getUserAgent(mContext, playable));
        httpDataSourceFactory.setTransferListener(bandwidthMeter);
        final DataSource.Factory dataSourceFactory;
        // Network podcasts with caching enabled read through the podcast cache; everything else
        // goes through DefaultDataSource, which also serves the file URIs of local sources.
        if (localSourceFile == null && mPersistPosForPodcast) {
            dataSourceFactory = new CacheDataSourceFactory(mContext, bandwidthMeter, httpDataSourceFactory, (Podcast) playable);
        } else {
            dataSourceFactory = new DefaultDataSource.Factory(
                    mContext, httpDataSourceFactory)
                    .setTransferListener(bandwidthMeter);
        }

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build();
        // false leaves audio focus handling to this class rather than to ExoPlayer.
        mExoPlayer.setAudioAttributes(audioAttributes, false);

        // Build sourceMedia
        BaseMediaSource sourceMedia;
        if (localSourceFile != null) {
            sourceMedia = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(localSourceFile.toString()));
            // Local files play once and end.
            mExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        } else if (tempURL.contains(M3U8)) {
            // An HLS URL arms the one-time restart for any item type, but only when the flag is
            // unset, so a restart already used (false) stays used.
            if (mHandleSourceFailureOnceForRadio == null) {
                mHandleSourceFailureOnceForRadio = true;
            }
            // The load error policy allows up to 200 retries of failed playlist or segment loads
            // before an error is raised.
            sourceMedia = new HlsMediaSource.Factory(dataSourceFactory)
                    .setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(200))
                    .createMediaSource(new MediaItem.Builder()
                            .setUri(tempURL)
                            .setMimeType(MimeTypes.APPLICATION_M3U8).build());
            // Live streams repeat, so a source that ends restarts instead of stopping.
            mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        } else {
            // Progressive station streams arm the restart; progressive podcasts never do.
            if (!isPlayablePodcast && mHandleSourceFailureOnceForRadio == null) {
                mHandleSourceFailureOnceForRadio = true;
            }
            sourceMedia = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(tempURL));
            if (isPlayablePodcast) {
                mExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            } else {
                mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            }
        }

        if (mPersistPosForPodcast) {
            // The manager's stored value decides whether to resume, but the seek target is the
            // podcast object's own seconds; for example, 754 s seeks to 754,000 ms.
            final int resumePosition = PodcastManager.getInstance().getResumePosition(mContext, (Podcast) playable);
            if (resumePosition > 0) {
                //must seek to resume position before setting media source.
                //make sure prepare is called last
                mExoPlayer.seekTo(((Podcast) playable).getResumePositionInSec() * 1000L);
                // resetPosition false keeps the seek made just above, whereas the one-argument
                // overload would start from zero.
                mExoPlayer.setMediaSource(sourceMedia, /* resetPosition= */false);
            } else {
                mExoPlayer.setMediaSource(sourceMedia);
            }
        } else {
            mExoPlayer.setMediaSource(sourceMedia);
        }
        mExoPlayer.prepare();
        mExoPlayer.setVolume(1f);
        mExoPlayer.setPlayWhenReady(true);
        // Cleared here so elapsed time counts from the first READY of the new source.
        mRadioStartTime = 0;
    }

    private boolean isCurrentlyStreamingThis(Playable playable) {
        return mExoPlayer != null && mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY && playable == mCurrentlyPlaying;
    }

    //-----------------------------------------------
    // registering and un-registering callbacks
    //-----------------------------------------------
    private void handleStartPlayingEvents() {
        // A second start without a stop in between does nothing.
        if (mEventsRegistered) return;
        mEventsRegistered = true;
        //register receivers
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        try {
            // A registration failure is logged, and playback continues without noisy handling.
            mContext.registerReceiver(mNoisyReceiver, intentFilter);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "NoisyReceiver", e);
        }
    }

    private void handleStopPlayingEvents() {
        if (!mEventsRegistered) return;
        mEventsRegistered = false;

        try {
            mContext.unregisterReceiver(mNoisyReceiver);
        } catch (Exception e) {
            //non important exception
        }

        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // On API 26 and later the cached request is abandoned; if no request was ever built, the
        // listener form is used.
        if (mAudioFocusRequest != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocusRequest(mAudioFocusRequest);
            }
        } else {
            audioManager.abandonAudioFocus(this);
        }
    }

    /**
     * The receiver and focus are released and the pending timer cancelled, and the listener is
     * removed before release, so no callbacks arrive for the dead instance.
     */
    private void clearOutAll() {
        handleStopPlayingEvents();
        cancelClearOutTimer();
        mExoPlayer.removeListener(mPlayerEventListener);
        mExoPlayer.release();
        mExoPlayer = null;
        mPlayerEventListener = null;
    }

    //------------------------------
    // Noisy Listener
    //------------------------------
    private final BroadcastReceiver mNoisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(LOG_TAG, "mNoisyReceiver - onReceive so stopping");
            // An output change such as unplugged headphones stops playback rather than letting it
            // continue on the speaker.
            onStop();
        }
    };

    //------------------------------
    // Audio Focus
    //------------------------------
    private boolean tryToGetAudioFocus() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = audioManager.requestAudioFocus(getAudioFocusRequest());
        } else {
            //noinspection deprecation
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @RequiresApi(26)
    private AudioFocusRequest getAudioFocusRequest() {
        // Built once and cached, so the same object can later be passed to
        // abandonAudioFocusRequest.
        if (mAudioFocusRequest != null) return mAudioFocusRequest;
        android.media.AudioAttributes att = new android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // With pause-when-ducked set, the system does not duck automatically and delivers CAN_DUCK
        // here, letting the stored preference choose between pausing and volume 0.2.
        mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(att)
                .setWillPauseWhenDucked(true)
                .setOnAudioFocusChangeListener(ExoRadioPlayer.this)
                .build();
        return mAudioFocusRequest;
    }

    private boolean isPhoneCallActive() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // OFFHOOK means a call is dialing, active or on hold; any lookup failure counts as no
            // call.
            return tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "isPhoneCallActive", e);
        }
        return false;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogUtil.d(LOG_TAG, "onAudioFocusChange - AUDIOFOCUS_GAIN");
                // Focus regained during a call does not resume playback.
                if (isPhoneCallActive()) return;
                onPlay();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (RadioServiceUtil.isPlayerPauseInsteadDucking(mContext)) {
                    onPause();
                } else {
                    setVolume(0.2f);//duck
                }
                LogUtil.d(LOG_TAG, "onAudioFocusChange - AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            // Transient and permanent loss both only pause, which arms the clear-out timer; focus
            // is not abandoned in either case.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                onPause();
                LogUtil.d(LOG_TAG, "onAudioFocusChange - AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                onPause();
                LogUtil.d(LOG_TAG, "onAudioFocusChange - AUDIOFOCUS_LOSS");
                break;
        }
    }

    //------------------------------
    // ExoPlayerEventListener
    //------------------------------
    private class ExoPlayerEventListener implements Player.Listener {

        @Override
        public void onPlayerStateChanged(final boolean playWhenReady,
                                         final int playbackState) {
            LogUtil.d(LOG_TAG, "onPlayerStateChanged: playbackState=" + playbackState + " playWhenReady=" + playWhenReady);
            switch (playbackState) {
                case Player.STATE_READY:
                    if (playWhenReady) {
                        // start playing
                        cancelClearOutTimer();
                        // Playback resuming cancels the pending release, and only the first READY
                        // sets the start time, so a rebuffer does not reset the elapsed time.
                        if (mRadioStartTime == 0) {
                            mRadioStartTime = System.currentTimeMillis();
                        }
                        // Successful playback after a used restart rearms it, so a later source
                        // error can restart once more.
                        if (mHandleSourceFailureOnceForRadio != null && !mHandleSourceFailureOnceForRadio) {
                            mHandleSourceFailureOnceForRadio = true;
                        }
                        mListener.onRadioPlayerOnPlaying();
                    } else {
                        mListener.onRadioPlayerOnPaused();
                    }
                    break;
                case Player.STATE_BUFFERING:
                    mListener.onRadioPlayerBuffering();
                    break;
                // For an ended item, the podcast resume point is zeroed, focus is released,
                // release is scheduled and the listener is asked for the next item, then it falls
                // through to report stopped.
                case Player.STATE_ENDED:
                    resetCurrentPodcastPosition();
                    handleStopPlayingEvents();
                    startClearOutTimer();
                    mListener.onPlayNextPodcast(mCurrentlyPlaying);
                    // fall through
                case Player.STATE_IDLE:
                    mRadioStartTime = 0;
                    mListener.onRadioPlayerOnStopped();
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // PlaybackException instances that are not ExoPlaybackException are ignored.
            if (error instanceof ExoPlaybackException) {
                onPlayerError((ExoPlaybackException) error);
            }
        }

        private void onPlayerError(ExoPlaybackException error) {
            String what;
            boolean isSourceError = false;
            switch (error.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    LogUtil.e(LOG_TAG, "onPlayerError: TYPE_SOURCE");
                    what = error.getSourceException().getMessage();
                    isSourceError = true;
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    // Renderer errors notify failure in addition to the generic error report
                    // below.
                    mListener.onRadioPlayerFailure();
                    LogUtil.e(LOG_TAG, "onPlayerError: TYPE_RENDERER");
                    what = error.getRendererException().getMessage();
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    LogUtil.e(LOG_TAG, "onPlayerError: TYPE_UNEXPECTED");
                    what = error.getUnexpectedException().getMessage();
                    break;
                default:
                    what = "Unknown: " + error;
                    break;
            }
            LogUtil.e(LOG_TAG, "onPlayerError: what=" + what);
            mRadioStartTime = 0;
            // Only source errors with the restart armed trigger a restart: the flag is consumed,
            // and after 500 ms the same item is re-initialised on a fresh player. Every other
            // error goes to the listener.
            if (mHandleSourceFailureOnceForRadio != null && mHandleSourceFailureOnceForRadio && isSourceError) {
                mHandleSourceFailureOnceForRadio = false;
                // A Handler created this way posts to the looper of the thread running this
                // callback.
                new Handler().postDelayed(() -> {
                    onPlayInitialize(mCurrentlyPlaying);
                }, 500);
                LogUtil.e(LOG_TAG, "onPlayerError: restarting the player");
            } else {
                mListener.onRadioPlayerOnTimeoutOrError("PLAYER_ERROR_LOCAL", "ExoPlayer onPlayerError: what=" + what);
            }
            // Runs in both branches, so the failed player is already released when the delayed
            // restart builds a new one.
            clearOutAll();
        }
    }

    //------------------------------
    // mClearOutRunnable
    //------------------------------
    private final Runnable mClearOutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(LOG_TAG, "mClearOutRunnable - called");
            // Cleared first so the next startClearOutTimer creates a fresh handler.
            mClearOutHandler = null;
            if (mExoPlayer != null) {
                if (mExoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
                    // player still holds a loaded stream, report it as stopped before releasing
                    mListener.onRadioPlayerOnStopped();
                }
                clearOutAll();
            }
        }
    };

    /**
     * Called when an item ends, so a podcast starts from the beginning next time.
     */
    private void resetCurrentPodcastPosition() {
        if (mExoPlayer == null) return;
        if (mCurrentlyPlaying == null || !mPersistPosForPodcast) return;
        ((Podcast) mCurrentlyPlaying).setResumePositionInSec(0);
        Podcast podcast = ((Podcast) mCurrentlyPlaying);
        mListener.onRadioPlayerPodcastTimeChanged(podcast);
    }

    private void startClearOutTimer() {
        // Re-arming removes any pending run first, so the delay always counts from the latest
        // pause, stop or end.
        if (mClearOutHandler == null) {
            mClearOutHandler = new Handler();
        } else {
            mClearOutHandler.removeCallbacks(mClearOutRunnable);
        }
        mClearOutHandler.postDelayed(mClearOutRunnable, CLEAR_OUT_DELAY);
    }

    private void cancelClearOutTimer() {
        if (mClearOutHandler == null) return;
        mClearOutHandler.removeCallbacks(mClearOutRunnable);
        // Nulled so the next startClearOutTimer builds a new handler on the calling thread.
        mClearOutHandler = null;
    }
}
