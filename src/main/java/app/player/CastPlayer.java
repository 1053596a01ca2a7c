/*
 * Plays stations and podcasts on a connected Google Cast receiver through the remote media client
 * of the cast session that is current when the player is built. play() picks the stream URL,
 * registers the status listener and loads the media, resuming a podcast from its saved position
 * when one is stored. Status reports from the receiver reach updatePlaybackState through
 * MediaClientCallback, which turns remote player states into PlaybackCallback events and uses
 * lastStatus to drop repeats. Podcast progress is saved or cleared only when useCache was set by
 * the last play() call.
 */
package app.player;

import app.helpers.PlayableInfo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.helpers.AppLog;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

/**
 * Player that is using GoogleCast, Cast a remote player on other devices to cast the content.
 * <p>
 * Any operation on this player is a remote method to the connected device.
 */
public class CastPlayer implements PlayerControls {

    private static final String TAG = "CastPlayer";

    private final Context context;
    private final RemoteMediaClient remoteMediaClient;
    /**
     * One listener instance, added by play() and registerCallback() and removed by release().
     */
    private final RemoteMediaClient.Listener mediaClientCallback;

    /**
     * True only when the last played item is a Podcast with an empty disable-cache value; it gates
     * saveProgress and resetResumePosition, which both cast currentPlayable to Podcast on that
     * basis.
     */
    private boolean useCache;
    private final PlaybackCallback listener;

    private Playable currentPlayable;
    /**
     * Last remote state handled by updatePlaybackState; -1 differs from every state the switch
     * names, so the next report is never dropped as a repeat, while 4 set by play() makes idle
     * reports during the load be ignored.
     */
    private int lastStatus;

    public CastPlayer(final Context context,
                      final PlaybackCallback listener) {
        this.context = context;
        this.listener = listener;
        // A cast session must already be connected; the client is captured once and every later
        // call goes to it.
        this.remoteMediaClient = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        this.mediaClientCallback = new MediaClientCallback();
    }

    @Override
    public long getPosition() {
        return remoteMediaClient.getApproximateStreamPosition();
    }

    @Override
    public void release() {
        // The listener is removed before the stop, so status reports caused by this stop are not
        // delivered to updatePlaybackState.
        lastStatus = -1;
        remoteMediaClient.removeListener(mediaClientCallback);
        onStop();
    }

    @Override
    public Bundle getPlaybackInfo() {

        Bundle bundle = new Bundle();

        if (currentPlayable instanceof Podcast) {
            // Cast positions are in milliseconds and are sent as whole seconds, e.g. 125400 ms
            // becomes 125.
            bundle.putLong("com.telvatro.radiolite.current_stream_time", remoteMediaClient.getApproximateStreamPosition() / 1000);
            bundle.putLong("com.telvatro.radiolite.total_time_from_play", remoteMediaClient.getStreamDuration() / 1000);
            // Buffered percentage is fixed at 100 rather than measured.
            bundle.putInt("com.telvatro.radiolite.buffered_percentage", 100);
        }

        // Set for every playable, podcast or not.
        bundle.putBoolean("com.telvatro.radiolite.stream_casting", true);

        return bundle;
    }

    @Override
    public void play(Playable playable) {

        String streamUrl;
        Podcast podcast = null;
        if (playable instanceof Station) {
            Station station = (Station) playable;
            // Stations that fail the castable check get the cast-timeout error and nothing is
            // loaded.
            if (!PlayableInfo.isCastable(station)) {
                listener.reportError("PLAYER_ERROR_TIMEOUT_CAST", "");
                return;
            }
            streamUrl = station.getStreamURL();
        } else if (playable instanceof Podcast) {
            podcast = (Podcast) playable;
            streamUrl = podcast.getStreamURL();
        } else {
            // Any other playable type is not cast; the caller is only told playback stopped.
            listener.onStopped();
            return;
        }

        // buffering
        lastStatus = 4;

        // Registered before load so the first status reports of the new media are not missed.
        remoteMediaClient.addListener(mediaClientCallback);

        // Any URL containing ".m3u8" anywhere is sent as HLS, e.g. ".../live.m3u8?token=x" gives
        // the mpegurl type, ".../show.mp3" gives audio/mpeg.
        String contentType = streamUrl.contains(".m3u8")
                ? "application/vnd.apple.mpegurl" : "audio/mpeg";

        MediaInfo mediaInfo = new MediaInfo.Builder(streamUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(buildMetadata(playable))
                .build();

        useCache = podcast != null
                && TextUtils.isEmpty(podcast.getDisableCache());

        MediaLoadOptions options;
        // The stored position in the manager only decides whether to resume; the start point comes
        // from the podcast's own seconds value, e.g. 90 s becomes 90000 ms.
        if (useCache
                && PodcastManager.getInstance().getResumePosition(context, podcast) > 0) {
            options = new MediaLoadOptions.Builder()
                    .setPlayPosition(podcast.getResumePositionInSec() * 1000L)
                    .build();
        } else {
            options = new MediaLoadOptions.Builder().build();
        }

        remoteMediaClient.load(mediaInfo, options);
        listener.onBuffering();
        // Set only after load, so a saveProgress before this point still refers to the previous
        // item.
        currentPlayable = playable;
    }

    @Override
    public void seekToPercent(long percent) {

        // Multiplying before dividing keeps precision: 50 percent of 3600000 ms seeks to 1800000
        // ms.
        remoteMediaClient.seek(remoteMediaClient.getStreamDuration() * percent / 100);
    }

    @Override
    public void resume() {
        // Reset so the receiver's next playing report is forwarded even if playing was the last
        // state seen.
        lastStatus = -1;
        remoteMediaClient.play();
    }

    @Override
    public void saveProgress() {
        if (currentPlayable == null || !useCache) {
            return;
        }

        int pos = getCurrentPositionInSec();
        // Positions under one second are not stored, so a fresh start or a stopped client at 0
        // does not overwrite a saved position.
        if (pos < 1) {
            return;
        }

        Podcast podcast = (Podcast) currentPlayable;
        podcast.setResumePositionInSec(pos);
        listener.saveResumePosition(podcast);
    }


    @Override
    public boolean isPlaying() {
        CastSession session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        // Checks the live session too, so a disconnected session reads as not playing even though
        // the client was captured earlier.
        return session != null && session.isConnected() && remoteMediaClient.isPlaying();
    }

    public int getCurrentPositionInSec() {
        return (int) (remoteMediaClient.getApproximateStreamPosition() / 1000);
    }

    public void registerCallback() {
        remoteMediaClient.addListener(mediaClientCallback);
    }

    @Override
    public void onPause() {
        lastStatus = -1;
        // With no media session loaded, pausing is a no-op.
        if (!remoteMediaClient.hasMediaSession()) {
            return;
        }

        remoteMediaClient.pause();
    }

    @Override
    public void onStop() {
        lastStatus = -1;
        remoteMediaClient.stop();
    }

    @Override
    public void seekTo(int seekPosition) {

        // Relative seek: seekPosition is in seconds, added to the current millisecond position,
        // e.g. -15 at 60000 ms seeks to 45000 ms.
        remoteMediaClient.seek(remoteMediaClient.getApproximateStreamPosition() + seekPosition * 1000);
    }

    private MediaMetadata buildMetadata(final Playable playable) {

        // Every Playable passed here must also be a Selectable, which supplies the title and image
        // URL.
        Selectable selectable = (Selectable) playable;

        MediaMetadata metadata = new MediaMetadata(3);
        metadata.putString("com.google.android.gms.cast.metadata.TITLE", selectable.getName());
        // The whole image URL is placed as the encoded path of the Uri rather than parsed into
        // scheme and host.
        WebImage image = new WebImage(new Uri.Builder().encodedPath(selectable.getImageURL()).build());
        metadata.addImage(image);

        metadata.addImage(image);

        return metadata;
    }

    /**
     * Clears the saved position after a podcast finishes, so the next play starts from the
     * beginning.
     */
    private void resetResumePosition() {

        if (currentPlayable == null || !useCache) {
            return;
        }

        Podcast podcast = (Podcast) currentPlayable;
        podcast.setResumePositionInSec(0);
        listener.saveResumePosition(podcast);
    }

    private void updatePlaybackState() {
        int status = remoteMediaClient.getPlayerState();

        // The receiver can report the same state more than once; only changes are turned into
        // callbacks.
        if (lastStatus == status) {
            AppLog.debug(TAG, "updatePlaybackState(): status - " + status + " skipping since the previous is same");
            return;
        }
        AppLog.debug(TAG, "updatePlaybackState(): status - " + status);

        switch (status) {
            case 1: // idle
                int idleReason = remoteMediaClient.getIdleReason();
                AppLog.debug(TAG, "updatePlaybackState(): idleReason - " + idleReason);
                // An error idle is reported, then recorded in lastStatus, so a following identical
                // idle report is skipped.
                if (idleReason == 4) { // error
                    listener.reportError("PLAYER_ERROR_CAST", "ideal reason=" + idleReason);
                    break;
                }
                // ignore idle states while buffering
                if (lastStatus == 4) {
                    return;
                }
                // Finished media has its resume position cleared, then the listener hears stopped
                // before completed.
                if (idleReason == 1) { // finished
                    resetResumePosition();
                    listener.onStopped();
                    listener.onCompleted(currentPlayable);
                } else if (idleReason == 2 || idleReason == 3) { // canceled or interrupted
                    // Canceled or interrupted playback keeps its position so the podcast can
                    // resume later.
                    saveProgress();
                    listener.onStopped();
                }
                break;
            case 2: // playing
                listener.onPlaying();
                break;
            case 3: // paused
                saveProgress();
                listener.onPaused();
                break;
            case 4: // buffering
            case 5: // loading
                listener.onBuffering();
                break;
            default:
                // Any state not named above is reported as stopped.
                listener.onStopped();
                break;
        }
        // Not reached when an idle is ignored during buffering, so lastStatus stays 4 and later
        // idle reports are also ignored until another state arrives.
        lastStatus = status;
    }

    /**
     * Only onStatusUpdated() forwards to updatePlaybackState. The other callbacks do nothing.
     */
    private class MediaClientCallback implements RemoteMediaClient.Listener {
        @Override
        public void onStatusUpdated() {
            AppLog.debug(TAG, "CastMediaClientListener - onStatusUpdated()");
            updatePlaybackState();
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onMetadataUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }

        @Override
        public void onSendingRemoteMediaRequest() {
        }
    }
}
