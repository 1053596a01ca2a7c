/*
 * Builds the system-facing pieces of media playback: the transport notification, the recording
 * notification, the PendingIntents behind their taps and buttons, and the MediaMetadataCompat the
 * session publishes. buildMediaMetadata reads the current Playable from PlaybackController and
 * formats it with PlayableInfo. buildMediaNotification then reads that metadata back from the
 * session, so the session's metadata must be set before the notification is built. All
 * PendingIntents take their flags from PendingIntentFlags so they carry the immutability flag on
 * API 31 and above.
 */
package app.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.telvatro.radiolite.activities.Mp3PlayerActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.activities.SplashScreenActivity;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.service.RadioService;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

public abstract class MediaNotifications {
    /**
     * Picks the main button from playbackState, creates the channel on API 26+, fills title,
     * subtitle and art from the session's description, and adds main, optional skip and close
     * actions in that order, with MediaStyle bound to the session token.
     */
    public static Notification buildMediaNotification(boolean isLiveStream,
                                                      boolean showSkipToNext,
                                                      int playbackState,
                                                      MediaSessionCompat mediaSession,
                                                      Context context) {
        int mainIconResId;
        String mainTitle;
        long mainAction;

        // Playing shows Stop for a live stream and Pause otherwise; buffering shows the sync icon;
        // any other state shows Play.
        if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
            mainIconResId = isLiveStream ? R.drawable.ic_stop_notification : R.drawable.ic_pause_notification;
            mainTitle = isLiveStream ? "Stop" : "Pause";
            mainAction = isLiveStream ? PlaybackStateCompat.ACTION_STOP : PlaybackStateCompat.ACTION_PAUSE;
        } else if (playbackState == PlaybackStateCompat.STATE_BUFFERING) {
            mainIconResId = R.drawable.ic_sync_notification;
            mainTitle = "None";
            mainAction = PlaybackStateCompat.ACTION_PREPARE;
        } else {
            mainIconResId = R.drawable.ic_play_notification;
            mainTitle = "Play";
            mainAction = PlaybackStateCompat.ACTION_PLAY;
        }

        // The session must already carry metadata; getMetadata returns null otherwise, and
        // getDescription would then throw a NullPointerException.
        MediaMetadataCompat metadata = mediaSession.getController().getMetadata();
        MediaDescriptionCompat description = metadata.getDescription();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every build. Creating a channel whose id already exists does not reset the
            // importance the user may have changed.
            createMediaChannel(context);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "com.telvatro.radiolite.channel_media_playback");
        builder.setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(description.getIconBitmap())
                .setContentIntent(getContentIntent(context))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                .addAction(new NotificationCompat.Action(mainIconResId, mainTitle,
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, mainAction)));

        // Skip to Next is added only when asked for, so there are three actions (main,
        // skip, close) or two (main, close).
        if (showSkipToNext) {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip_next_notification, "Skip to Next",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
        }

        builder.addAction(new NotificationCompat.Action(getCloseIcon(), "Close", getStopIntent(context)));

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setMediaSession(mediaSession.getSessionToken());
        if (showSkipToNext) {
            // Compact-view indices follow the order actions were added: 0 is the main button, then
            // 1 is skip and 2 is close, or 1 is close when skip is absent.
            style.setShowActionsInCompactView(0, 1, 2);
        } else {
            style.setShowActionsInCompactView(0, 1);
        }
        builder.setStyle(style);

        return builder.build();
    }

    /**
     * Uses the media playback channel id but does not create the channel itself, and adds no
     * actions or content intent, only a timestamp shown since creation.
     */
    public static Notification buildRecordingNotification(Context context, String contentText) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "com.telvatro.radiolite.channel_media_playback");
        builder.setContentTitle(context.getString(R.string.recording))
                .setContentText(contentText)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true);
        return builder.build();
    }

    private static void createMediaChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = ChannelFactory.newChannel("com.telvatro.radiolite.channel_media_playback",
                "Media playback", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Media playback controls");
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        manager.createNotificationChannel(channel);
    }

    private static int getCloseIcon() {
        return R.drawable.ic_close_notification;
    }

    /**
     * When playback is not ready and PlaybackController says it is time to prompt, a tap reopens
     * the splash screen on top of the existing task. Otherwise it opens the podcast or radio
     * player with its declared parent stack, so Back leads to the parent activities.
     */
    public static PendingIntent getContentIntent(Context context) {
        PlaybackController playbackController = PlaybackController.getInstance();
        if (!playbackController.isReadyToPlay() && playbackController.isTimeToPrompt()) {
            Intent intent = new Intent(context, SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            return PendingIntent.getActivity(context, 0, intent, PendingIntentFlags.INSTANCE.getPendingFlags());
        }

        TaskStackBuilder stackBuilder;
        Intent intent;
        if (playbackController.isPlayingPodcast()) {
            stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(Mp3PlayerActivity.class);
            intent = new Intent(context, Mp3PlayerActivity.class);
            stackBuilder.addNextIntent(intent);
        } else {
            stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(RadioPlayerActivity.class);
            intent = new Intent(context, RadioPlayerActivity.class);
            stackBuilder.addNextIntent(intent);
        }

        // Request code 1 and FLAG_UPDATE_CURRENT mean a later call replaces the stack of the
        // PendingIntent from an earlier call instead of making a second one.
        return stackBuilder.getPendingIntent(1, PendingIntentFlags.INSTANCE.getPendingFlags());
    }

    private static PendingIntent getStopIntent(Context context) {
        // The close button sends a service intent with the stop action to RadioService rather than
        // a media button event, so it works without a live session callback.
        Intent intent = new Intent(context, RadioService.class);
        intent.setAction("com.telvatro.radiolite.service.stop");
        return PendingIntent.getService(context, 0, intent, PendingIntentFlags.INSTANCE.getPendingFlags());
    }

    /**
     * The launcher icon is decoded three times, once for each art key. The subtitle shows the
     * connecting text while buffering and otherwise the Playable's subtitle. A single item is
     * always reported as track 1 of 1.
     */
    public static MediaMetadataCompat buildMediaMetadata(Context context, int playbackState) {
        Playable playable = PlaybackController.getInstance().getPlayable(context);
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        Resources resources = context.getResources();
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher));
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher));
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher));
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, PlayableInfo.getTitle(playable));
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                playbackState == PlaybackStateCompat.STATE_BUFFERING
                        ? context.getResources().getString(R.string.connecting_buffering)
                        : PlayableInfo.getSubtitle(playable));
        builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
        builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);
        return builder.build();
    }

    public static boolean isPauseInsteadOfDucking(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key comes from a string resource, and an unset preference reads as false, meaning
        // ducking is used.
        return preferences.getBoolean(context.getString(R.string.ket_pause_instead_of_ducking), false);
    }
}
