/*
 * Builds what a playback service shows to the system: metadata for the media session, the playback
 * notification with transport actions, a recording notification and a promotional notification.
 * Every notification uses one low-importance channel, which the playback and promotional builders
 * create on Android O and later before building. buildNotification reads its title, subtitle and
 * icon from the session controller's metadata, so metadata from getStationMetaData must already be
 * set on the session. Tapping the playback notification opens the splash screen or a player
 * activity, chosen from StationManager state.
 */
package com.telvatro.radiolite.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.media.session.MediaButtonReceiver;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.Mp3PlayerActivity;
import com.telvatro.radiolite.activities.RadioPlayerActivity;
import com.telvatro.radiolite.activities.SplashScreenActivity;
import com.telvatro.radiolite.managers.StationManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.service.RadioService;

public class RadioServiceUtil {

    /**
     * This one channel id is used by all three notifications. buildRecorderNotification does not
     * create the channel, so on API 26 and later it relies on another builder having registered it
     * first.
     */
    private static final String CHANNEL_ID = "com.telvatro.radiolite.channel_media_playback";

    private RadioServiceUtil() {
    }

    /**
     * Reads the default shared preferences with a key taken from a string resource, and returns
     * false when the preference was never set.
     */
    public static boolean isPlayerPauseInsteadDucking(final Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPref.getBoolean(context.getString(R.string.ket_pause_instead_of_ducking), false);
    }

    /**
     * Builds metadata for the now-playing item from StationManager. The launcher icon fills all
     * three image keys, and the title comes from StationUtil. The state argument only picks the
     * subtitle: buffering shows the connecting text, and any other state shows the playable's own
     * subtitle.
     */
    public static MediaMetadataCompat getStationMetaData(final Context context, final int state) {
        Playable nowPlaying = StationManager.getInstance().getNowPlaying(context);

        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        final Resources resources = context.getResources();

        // noinspection deprecation
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,
                BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher));
        // noinspection deprecation
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher));
        // noinspection deprecation
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART,
                BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher));


        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, StationUtil.getPlayableName(nowPlaying));

        // Check if player is connecting and put the metadata accordingly,
        // to change subtitle in players
        if (state == PlaybackStateCompat.STATE_BUFFERING) {
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, context
                    .getResources().getString(R.string.connecting_buffering));
        } else {
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE,
                    StationUtil.getPlayableSubtitle(nowPlaying));
        }

        // Track number and count are both fixed at 1, so the item is always reported as a single
        // track.
        builder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1L);
        builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1L);

        return builder.build();
    }

    /**
     * Picks the primary action from the state. For example, STATE_PLAYING with isStream true gives
     * the stop icon and ACTION_STOP, while STATE_PLAYING with isStream false gives pause.
     * Buffering gives a sync icon, and every other state, such as paused, stopped or error, gives
     * play.
     */
    public static Notification buildNotification(final boolean isStream, final boolean hasNextAction, final int currentState, final MediaSessionCompat mediaSession, final Context context) {
        // Get the play or pause button action appropriate to the current state.
        int playPauseActionIcon;
        long playPauseAction;
        String playPauseActionTitle;
        if (currentState == PlaybackStateCompat.STATE_PLAYING) {
            if (isStream) {
                playPauseActionIcon = R.drawable.ic_stop_notification;
                playPauseAction = PlaybackStateCompat.ACTION_STOP;
                playPauseActionTitle = "Stop";
            } else {
                playPauseActionIcon = R.drawable.ic_pause_notification;
                playPauseAction = PlaybackStateCompat.ACTION_PAUSE;
                playPauseActionTitle = "Pause";
            }
        } else if (currentState == PlaybackStateCompat.STATE_BUFFERING) {
            playPauseActionIcon = R.drawable.ic_sync_notification;
            playPauseAction = PlaybackStateCompat.ACTION_PREPARE;
            playPauseActionTitle = "None";
        } else {
            playPauseActionIcon = R.drawable.ic_play_notification;
            playPauseAction = PlaybackStateCompat.ACTION_PLAY;
            playPauseActionTitle = "Play";
        }

        // Get the description of the current media.
        final MediaControllerCompat controller = mediaSession.getController();
        // getDescription is called directly on this result, so the session must already hold
        // metadata when this method runs.
        final MediaMetadataCompat mediaMetadata = controller.getMetadata();
        final MediaDescriptionCompat description = mediaMetadata.getDescription();

        // Notification channels exist only from API 26. On older versions
        // NotificationCompat.Builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(description.getIconBitmap())

                // Enable launching the app by clicking the notification.
                .setContentIntent(getOpenActivityIntent(context))

                // Make the transport controls visible on the lockscreen
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

                .setSmallIcon(R.drawable.ic_notification_logo)

                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))

                .setCategory(Notification.CATEGORY_TRANSPORT)

                .addAction(new NotificationCompat.Action(
                        playPauseActionIcon, playPauseActionTitle,
                        MediaButtonReceiver.buildMediaButtonPendingIntent(context, playPauseAction)));

        // The order of addAction calls fixes each action's index: play/pause is 0, next is 1 when
        // present, and close always comes last. The compact-view indices below depend on this
        // order.
        if (hasNextAction) {
            // show next action for station
            builder.addAction(new NotificationCompat.Action(
                    R.drawable.ic_skip_next_notification, "Skip to Next",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)));
        }

        // Add an app-specific close button
        builder.addAction(new NotificationCompat.Action(getCloseDrawable(), "Close", getStopIntent(context)));

        // Take advantage of MediaStyle features
        final androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        style.setMediaSession(mediaSession.getSessionToken());
        // Example: with next enabled the actions are play/pause=0, next=1 and close=2, so all
        // three show. Without next, close is index 1, so (0, 1) shows play/pause and close.
        if (hasNextAction) {
            // Show all three actions in the compact view
            style.setShowActionsInCompactView(0, 1, 2);
        } else {
            style.setShowActionsInCompactView(0, 1);
        }
        builder.setStyle(style);

        return builder.build();
    }

    /**
     * Builds the recording notification with a fixed title from resources, the given text and the
     * posting time. It has no content intent and no actions, and the caller is responsible for
     * posting it.
     */
    public static Notification buildRecorderNotification(final Context context, final String rec_text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder
                .setContentTitle(context.getString(R.string.recording))
                .setContentText(rec_text)

                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

                .setSmallIcon(R.drawable.ic_notification_logo)

                .setWhen(System.currentTimeMillis())

                // Show the time the notification was posted
                .setShowWhen(true);

        return builder.build();
    }

    /**
     * Posts a promotional notification whose tap opens the Play Store details page, using
     * notification.getLink() as the package id. Auto-cancel removes it once it is tapped, and the
     * large icon is set only when a bitmap is given.
     */
    public static void createNotification(final Context context, final Bitmap iconBitmap, final com.telvatro.radiolite.notification.Notification notification) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        // playstore intent to open on notification tap
        Intent playStoreIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + notification.getLink()));


        // Every call uses request code 0. PendingIntents are matched by intent equality, which
        // includes the data URI, so different links keep separate targets and the same link reuses
        // one target.
        PendingIntent pendingClick = PendingIntent
                .getActivity(context, 0, playStoreIntent, PendingIntentUtil.INSTANCE.getFLAG_UPDATE_CURRENT_IMMUTABLE());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder
                .setSmallIcon(R.drawable.ic_notification_logo)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getDescription())
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingClick)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setCategory(Notification.CATEGORY_RECOMMENDATION);

        // The text to show when the notification is expanded
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(notification.getDescription());
        builder.setStyle(bigTextStyle);

        if (iconBitmap != null) {
            builder.setLargeIcon(iconBitmap);
        }
        // generate a unique id
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Casting the millisecond clock to int keeps its low 32 bits, so the id can be negative.
        // Two calls in the same millisecond share an id, and the second replaces the first.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /**
     * The splash screen is chosen only when StationManager is both uninitialized and timed out. In
     * any other case, including initialized but timed out, the tap goes to a player. A podcast
     * stream opens the MP3 player, and anything else opens the radio player, each with its
     * declared parent stack.
     */
    public static PendingIntent getOpenActivityIntent(final Context context) {
        StationManager stationManager = StationManager.getInstance();

        if (!stationManager.isInitialized() && stationManager.isSessionTimedOut()) {
            final Intent intent = new Intent(context, SplashScreenActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing splash instance and drops the
            // activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return PendingIntent.getActivity(context, 0, intent, PendingIntentUtil.INSTANCE.getFLAG_UPDATE_CURRENT_IMMUTABLE());
        } else {
            final TaskStackBuilder builder = TaskStackBuilder.create(context);

            Intent intentPlayer;

            if (stationManager.isNowPlayingAPodcastStream()) {
                intentPlayer = new Intent(context, Mp3PlayerActivity.class);
                builder.addParentStack(Mp3PlayerActivity.class);
            } else {
                intentPlayer = new Intent(context, RadioPlayerActivity.class);
                builder.addParentStack(RadioPlayerActivity.class);
            }

            builder.addNextIntent(intentPlayer);
            // The PendingIntent starts the whole built stack with the player on top, so Back walks
            // through the player's declared parent activities.
            return builder.getPendingIntent(1, PendingIntentUtil.INSTANCE.getFLAG_UPDATE_CURRENT_IMMUTABLE());
        }
    }

    /**
     * The close action sends this custom action string to RadioService, so the service must
     * recognise exactly this string to stop.
     */
    private static PendingIntent getStopIntent(final Context context) {
        final Intent intent = new Intent(context, RadioService.class);
        intent.setAction("com.telvatro.radiolite.service.stop");
        return PendingIntent.getService(context, 0, intent, PendingIntentUtil.INSTANCE.getFLAG_UPDATE_CURRENT_IMMUTABLE());
    }

    /**
     * Low importance keeps the channel silent, the badge is off, and public lockscreen visibility
     * lets the transport controls show on the lock screen. Calling this again with the same id is
     * allowed and does not reset settings the user has changed.
     */
    private static void createChannel(final Context context) {
        final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The user-visible name of the channel.
        final CharSequence name = "Media playback";
        // The user-visible description of the channel.
        final String description = "Media playback controls";
        final int importance = NotificationManager.IMPORTANCE_LOW;
        final NotificationChannel mChannel =
                new NotificationChannel(CHANNEL_ID, name, importance);
        // Configure the notification channel.
        mChannel.setDescription(description);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Returns the drawable resource id used for the close action's icon.
     */
    private static int getCloseDrawable() {
        int drawableRes;
            drawableRes = R.drawable.ic_close_notification;
        return drawableRes;
    }

}
