/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * finds and drives cast devices on the network: no such device can be had here, and the library works
 * only through Google Play services on a device. There is never a cast device nor a session. Only the
 * members the app calls are here.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

/** Only a CastSession hands one out, and there is none here, so nothing implements it. */
public abstract class RemoteMediaClient {

    public abstract void addListener(Listener listener);

    public abstract void removeListener(Listener listener);

    public abstract void load(MediaInfo mediaInfo, MediaLoadOptions mediaLoadOptions);

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void seek(long position);

    public abstract long getApproximateStreamPosition();

    public abstract long getStreamDuration();

    public abstract boolean isPlaying();

    public abstract boolean hasMediaSession();

    public abstract int getPlayerState();

    public abstract int getIdleReason();

    public interface Listener {
        void onAdBreakStatusUpdated();

        void onMetadataUpdated();

        void onPreloadStatusUpdated();

        void onQueueStatusUpdated();

        void onStatusUpdated();

        void onSendingRemoteMediaRequest();
    }
}
