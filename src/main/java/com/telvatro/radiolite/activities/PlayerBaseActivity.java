package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import app.helpers.AnalyticsEvents;
import app.helpers.AppLog;
import app.helpers.PlayableInfo;
import app.ui2.TimerDialog;
import base.BaseActivity;

import com.telvatro.radiolite.managers.FullScreenAdManager;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RadioService;
import com.telvatro.radiolite.util.Constants;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

/**
 * Base of the screens that show or control playback: the mini player, the player menu (sleep
 * timer, record, repair, cast) and starting a playable through the media session that the
 * subclass connects.
 */
public abstract class PlayerBaseActivity extends BaseActivity implements TimerDialog.SleepTimerListener {

    /**
     * The interstitial shown when a player screen session ends; null while the ad-free hour runs.
     */
    protected FullScreenAdManager fullScreenAd;
    protected MenuItem castMenuItem;
    private MenuItem alarmMenuItem;
    private boolean castConnected;
    /** When the sleep timer stops playback (the last alarm-status), or 0. */
    private long sleepTimerEnd;

    private View miniPlayerContainer;
    private ImageView miniPlayerImage;
    private TextView miniPlayerTitle;
    private TextView miniPlayerSubtitle;
    private ImageButton miniPlayerButton;
    /** Set by connectToService, for a list screen that has no media browser of its own. */
    private MediaBrowserCompat serviceBrowser;

    // --- Playback ---

    /**
     * Connects a media browser while the screen is started, so that playItem's stopPlayback can
     * switch what the service plays.
     */
    protected void connectToService() {
        serviceBrowser = new MediaBrowserCompat(this, new ComponentName(this, RadioService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        try {
                            MediaControllerCompat.setMediaController(PlayerBaseActivity.this,
                                    new MediaControllerCompat(PlayerBaseActivity.this, serviceBrowser.getSessionToken()));
                        } catch (Exception e) {
                            AppLog.error(PlayerBaseActivity.class.getSimpleName(), e.getMessage());
                        }
                    }
                }, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (serviceBrowser != null) {
            serviceBrowser.connect();
        }
    }

    @Override
    protected void onStop() {
        if (serviceBrowser != null) {
            serviceBrowser.disconnect();
        }
        super.onStop();
    }

    /**
     * Makes the playable current, starts it and opens its player screen.
     */
    public void playItem(Playable playable) {
        PlaybackController.getInstance().selectPlayable(this, playable);
        // The episodes screen logs a podcast choice itself.
        if (playable instanceof Station) {
            AnalyticsEvents.logRadioSelected(this, ((Station) playable).getCode());
        }
        stopPlayback();
        openPlayerScreen();
    }

    /**
     * Drops whatever the service plays and starts the current playable of PlaybackController.
     */
    protected void stopPlayback() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller == null) {
            return;
        }
        controller.getTransportControls().stop();
        controller.getTransportControls().play();
    }

    private void openPlayerScreen() {
        boolean podcast = PlaybackController.getInstance().isPlayingPodcast();
        startActivity(new Intent(this, podcast ? Mp3PlayerActivity.class : RadioPlayerActivity.class));
    }

    /**
     * The mini player's button: a playing podcast pauses and a playing station stops; a paused
     * item resumes and a stopped one plays.
     */
    protected void handleMiniPlayerClick(int playbackState) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller == null) {
            return;
        }
        switch (playbackState) {
            case PlaybackStateCompat.STATE_PLAYING:
                if (PlaybackController.getInstance().isPlayingPodcast()) {
                    controller.getTransportControls().pause();
                } else {
                    controller.getTransportControls().stop();
                }
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                controller.getTransportControls().sendCustomAction(Constants.MEDIA_RESUME, null);
                break;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
                controller.getTransportControls().play();
                break;
        }
    }

    /**
     * Leaving a player screen counts towards PlaybackController.shouldShowAd; on every adCount-th
     * exit the interstitial loaded for the screen is shown, if one loaded.
     */
    @Override
    public void onBackPressed() {
        if (fullScreenAd != null && PlaybackController.getInstance().shouldShowAd(this) && fullScreenAd.isAdLoaded()) {
            fullScreenAd.showAd(null);
        }
        super.onBackPressed();
    }

    protected void onPlaybackStarted() {
        showRatingDialog();
    }

    protected void showStationUnreachable() {
        Toast.makeText(this, R.string.station_not_reachable, Toast.LENGTH_LONG).show();
    }

    // --- Mini player ---

    protected void setupMiniPlayer() {
        miniPlayerContainer = findViewById(R.id.mini_player_ll);
        miniPlayerImage = findViewById(R.id.mini_player_iv);
        miniPlayerTitle = findViewById(R.id.mini_player_tv_title);
        miniPlayerSubtitle = findViewById(R.id.mini_player_tv_subtitle);
        miniPlayerButton = findViewById(R.id.mini_player_ib_play);
        miniPlayerContainer.setOnClickListener(v -> openPlayerScreen());
        miniPlayerButton.setTag(PlaybackStateCompat.STATE_NONE);
        miniPlayerButton.setOnClickListener(v -> handleMiniPlayerClick((int) v.getTag()));
    }

    /**
     * Shows the current playable, or hides the mini player when there is none.
     */
    protected void refreshMiniPlayer() {
        Playable playable = PlaybackController.getInstance().getPlayable(this);
        if (playable == null) {
            miniPlayerContainer.setVisibility(View.GONE);
            return;
        }
        miniPlayerContainer.setVisibility(View.VISIBLE);
        miniPlayerTitle.setText(PlayableInfo.getTitle(playable));
        if (!castConnected) {
            miniPlayerSubtitle.setText(PlayableInfo.getSubtitle(playable));
        }
        if (playable instanceof Selectable) {
            Glide.with(this).load(((Selectable) playable).getImageURL()).into(miniPlayerImage);
        }
    }

    protected void updateMiniPlayerState(PlaybackStateCompat playbackState) {
        int state = playbackState == null ? PlaybackStateCompat.STATE_NONE : playbackState.getState();
        boolean active = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING;
        miniPlayerButton.setImageResource(active ? R.drawable.ic_stop_enabled : R.drawable.ic_play_enabled);
        miniPlayerButton.setTag(state);
        refreshMiniPlayer();
    }

    protected View getMiniPlayerContainer() {
        return miniPlayerContainer;
    }

    protected ImageView getMiniPlayerImage() {
        return miniPlayerImage;
    }

    // --- Cast and sleep timer state ---

    protected void updateCastState(boolean casting, String deviceName) {
        castConnected = casting;
        if (casting) {
            miniPlayerSubtitle.setText(getString(R.string.casting_to, deviceName));
        } else {
            refreshMiniPlayer();
        }
    }

    protected boolean isCastConnected() {
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        return session != null && session.isConnected();
    }

    /**
     * alarmUtc is when the sleep timer stops playback, or 0 when none is set.
     */
    protected void updateAlarmIcon(long alarmUtc) {
        sleepTimerEnd = alarmUtc;
        if (alarmMenuItem != null) {
            alarmMenuItem.setIcon(alarmUtc > 0 ? R.drawable.ic_alarm_on : R.drawable.ic_alarm_add);
        }
    }

    /**
     * updateAlarmIcon for the player screens' light icons.
     */
    protected void updateAlarmIconLight(long alarmUtc) {
        sleepTimerEnd = alarmUtc;
        if (alarmMenuItem != null) {
            alarmMenuItem.setIcon(alarmUtc > 0 ? R.drawable.ic_alarm_on_white : R.drawable.ic_alarm_add_white);
        }
    }

    // --- Menu ---

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        alarmMenuItem = menu.findItem(R.id.menu_alarm);
        castMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.menu_cast);
        // Only a station's own screen can record it.
        menu.findItem(R.id.menu_record).setVisible(this instanceof RadioPlayerActivity);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_alarm) {
            TimerDialog.newInstance(sleepTimerEnd).show(getSupportFragmentManager(), TimerDialog.class.getSimpleName());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // --- Sleep timer ---

    @Override
    public void onSleepTimerSet(int minutes) {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt(Constants.MEDIA_ALARM_TIME_DELAY_IN_MIN, minutes);
        controller.getTransportControls().sendCustomAction(Constants.MEDIA_SET_ALARM, args);
    }

    @Override
    public void onSleepTimerCancelled() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(this);
        if (controller != null) {
            controller.getTransportControls().sendCustomAction(Constants.MEDIA_CANCEL_ALARM, null);
        }
    }
}
