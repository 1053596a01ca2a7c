/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * finds and drives cast devices on the network: no such device can be had here, and the library works
 * only through Google Play services on a device. There is never a cast device nor a session. Only the
 * members the app calls are here.
 */
package com.google.android.gms.cast;

/** What a remote player would be told to play. */
public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public static class Builder {
        private final MediaInfo mediaInfo;

        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
