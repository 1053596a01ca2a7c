/*
 * Holds string keys shared across the app: namespaced identifiers for stream, cast, alarm, station
 * and playback-position events, and a second group of player error codes. The error codes split
 * failures two ways, cast versus local playback and plain error versus timeout. The class only
 * carries constants and cannot be instantiated.
 */
package com.telvatro.radiolite.util;

public class Constants {

    /**
     * Each value here carries the app's package as a prefix, which keeps these keys distinct from
     * identifiers used by other apps.
     */
    public static final String MEDIA_STREAM_STATUS           = "com.telvatro.radiolite.stream-status";
    public static final String MEDIA_STREAM_CASTING          = "com.telvatro.radiolite.stream_casting";
    public static final String MEDIA_CAST_SESSION            = "com.telvatro.radiolite.cast-session";
    public static final String MEDIA_CAST_DEVICE_NAME        = "com.telvatro.radiolite.cast-device-name";
    public static final String MEDIA_PLAYER_ERROR            = "com.telvatro.radiolite.player-timeout";
    public static final String MEDIA_STREAM_CANCEL           = "com.telvatro.radiolite.stream-cancel";
    public static final String MEDIA_STREAM_FORWARD_30       = "com.telvatro.radiolite.stream_forward_30";
    public static final String MEDIA_STREAM_REVERSE_30       = "com.telvatro.radiolite.stream_reverse_30";
    public static final String MEDIA_RESUME                  = "com.telvatro.radiolite.resume";
    public static final String MEDIA_ALARM_STATUS            = "com.telvatro.radiolite.alarm-status";
    public static final String MEDIA_REGISTERED              = "com.telvatro.radiolite.media-registered";
    public static final String MEDIA_SET_ALARM               = "com.telvatro.radiolite.set-alarm";
    public static final String MEDIA_CANCEL_ALARM            = "com.telvatro.radiolite.cancel-alarm";
    public static final String MEDIA_ALARM_TIME_DELAY_IN_MIN = "com.telvatro.radiolite.alarm_time_delay";
    public static final String MEDIA_STATION_CHANGED         = "com.telvatro.radiolite.STATION_CHANGED";
    public static final String MEDIA_STREAM_BUFFERED_PERCENTAGE = "com.telvatro.radiolite.buffered_percentage";
    public static final String MEDIA_STREAM_CURRENT_PLAY_TIME  = "com.telvatro.radiolite.current_stream_time";
    public static final String MEDIA_STREAM_TOTAL_TIME       = "com.telvatro.radiolite.total_time_from_play";
    public static final String MEDIA_STREAM_GO_LIVE          = "com.telvatro.radiolite.stream_go_live";

    /**
     * Each error code's value is the same text as its constant name.
     */
    public static final String PLAYER_ERROR_CAST          = "PLAYER_ERROR_CAST";
    public static final String PLAYER_ERROR_LOCAL         = "PLAYER_ERROR_LOCAL";
    public static final String PLAYER_ERROR_TIMEOUT_CAST  = "PLAYER_ERROR_TIMEOUT_CAST";
    public static final String PLAYER_ERROR_TIMEOUT_LOCAL = "PLAYER_ERROR_TIMEOUT_LOCAL";

    /**
     * The private constructor blocks instantiation, so the class is used only for its static
     * constants.
     */
    private Constants() {
    }

}
