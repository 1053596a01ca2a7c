/*
 * Drives the now-playing screen for one radio station. The screen connects to RadioService through
 * a MediaBrowserCompat in onStart and disconnects in onStop. Once connected, a
 * MediaControllerCompat callback feeds playback states and extras bundles into updateControls and
 * the other UI updaters. Taps travel the other way, as transport-control calls or custom actions.
 * The tag that updateControls stores on each button decides which command a tap sends. The station
 * comes from PlaybackController, while a banner, a rewarded ad-free countdown and an overlay frame
 * share the ad area, coordinated through adOverlayShown and adHandler.
 */
package com.telvatro.radiolite.activities;

import app.helpers.AnalyticsEvents;
import app.helpers.AppLog;
import app.helpers.PlayableInfo;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.os.Build;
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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import app.battery.BatteryOptimizationHelper;
import app.battery.HighlightHelper;
import app.battery.HighlightListener;
import app.player.DownloadStorage;
import app.ui.BannerAdView;
import app.ui.VolumeTooltip;
import app.ui2.NextFromFavoritesDialog;
import app.ui2.RadioIssueDialog;
import app.ui2.RecordDialog;

import com.telvatro.radiolite.managers.AdsManager;
import com.telvatro.radiolite.managers.FullScreenAdManager;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.PreferenceHelper;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.RewardedAdManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RadioService;
import com.takusemba.spotlight.Spotlight;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Also serves as the RecordDialog host, which closes the dialog or finishes the screen on request,
 * and as the banner listener that hides the artwork once a banner has loaded.
 */
public class RadioPlayerActivity extends PlayerBaseActivity
        implements RecordDialog.RecordHost, BannerAdView.AdLoadedListener {

    private static final String TAG = "RadioPlayerActivity";
    /**
     * Set only by loadStationInfo from PlaybackController's current playable. The like button,
     * recording, description text and onConnected all read it.
     */
    private Station station;

    /**
     * Built once in onCreate, connected in onStart and disconnected in onStop, so controller
     * callbacks arrive only while the screen is visible.
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Non-null only while the battery-optimisation entry is shown in the menu. onResume clears it
     * once the exemption is granted, and showBatteryWarningIfNeeded returns early while it is
     * null.
     */
    private MenuItem repairMenuItem;
    /**
     * Present only while an ad-free countdown is ticking. updateAdFreeRemaining creates it lazily
     * and sets it back to null when the period ends; onDestroy also nulls it.
     */
    private Handler adHandler;
    /**
     * Holds the battery highlight while it is on screen, so the back key can dismiss it first.
     */
    private Spotlight spotlight;
    private ImageButton volumeButton;
    private LinearLayout adFreeLayout;
    private TextView adFreeRemainingView;
    private ImageView artworkView;
    private TextView stationNameView;
    private TextView descriptionView;
    private ImageButton playButton;
    private ImageButton stopButton;
    private ProgressBar loadingBar;
    private TextView liveDotView;
    private TextView liveView;
    private ImageButton likeButton;
    private LinearLayout castLayout;
    /**
     * Colour animator for the go-live label, created on the first startLiveBlink and reused after
     * that.
     */
    private ValueAnimator liveAnimator;
    /**
     * Once true, the delayed first banner inflate from onCreate is skipped. It is set when the
     * overlay frame is shown and on destroy, and is never reset to false.
     */
    private boolean adOverlayShown;
    /**
     * Set when the battery-optimisation settings screen is opened, so the next onResume checks
     * whether the exemption was granted.
     */
    private boolean batteryOptimizeRequested;

    /**
     * Ticks the ad-free countdown while its panel is visible. updateAdFreeRemaining reschedules it
     * every 60 s and returns true only on the tick where the period has just run out, at which
     * point a banner is put back. Exceptions are swallowed, so a tick that throws, for example
     * when adFreeLayout was never bound, does nothing and schedules no follow-up.
     */
    private final Runnable adRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (adFreeLayout.getVisibility() == View.VISIBLE) {
                    if (RadioPlayerActivity.this.updateAdFreeRemaining()) {
                        RadioPlayerActivity.this.inflateAdView();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Registered on the controller in onConnected and unregistered in onStop.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    AppLog.debug(TAG, "controllerCallback#onPlaybackStateChanged() - " + state.getState());
                    // The state code becomes the tag of both buttons, which later selects the
                    // command sent when they are tapped.
                    RadioPlayerActivity.this.updateControls(state.getState());
                }

                @Override
                public void onExtrasChanged(Bundle extras) {
                    AppLog.debug(TAG, "controllerCallback#onExtrasChanged()");

                    // At most one key is handled per bundle, and the order of this chain sets the
                    // priority. A bundle carrying both an alarm status and a stream time, for
                    // example, only updates the alarm icon.
                    if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                        long alarmUtc = extras.getLong("com.telvatro.radiolite.alarm-status");
                        RadioPlayerActivity.this.updateAlarmIconLight(alarmUtc);
                    } else if (extras.containsKey("com.telvatro.radiolite.player-timeout")) {
                        String code = extras.getString("com.telvatro.radiolite.player-timeout");
                        // Only the two cast error codes change the description text. Every code,
                        // including null, leads to the unreachable message.
                        RadioPlayerActivity.this.handlePlayerError(code);
                    } else if (extras.containsKey("com.telvatro.radiolite.cast-session")) {
                        if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                            String name = extras.getString("com.telvatro.radiolite.cast-device-name");
                            RadioPlayerActivity.this.updateCastUi(true, name);
                        } else {
                            RadioPlayerActivity.this.updateCastUi(false, null);
                        }
                    } else if (extras.containsKey("com.telvatro.radiolite.current_stream_time")) {
                        int current = extras.getInt("com.telvatro.radiolite.current_stream_time");
                        // Bundle.getInt returns 0 for a missing key, so a bundle without a total
                        // gives a negative remaining value in updateStreamProgress.
                        int total = extras.getInt("com.telvatro.radiolite.total_time_from_play");
                        RadioPlayerActivity.this.updateStreamProgress(current, total);
                    } else if (extras.containsKey("com.telvatro.radiolite.stream_casting")) {
                        // While casting, the loading bar shows as a full determinate bar instead
                        // of spinning.
                        RadioPlayerActivity.this.loadingBar.setIndeterminate(false);
                        RadioPlayerActivity.this.loadingBar.setProgress(100);
                    } else if (extras.getBoolean("com.telvatro.radiolite.STATION_CHANGED", false)) {
                        RadioPlayerActivity.this.loadStationInfo();
                    }
                }
            };

    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserConnectionCallback();

    // --- Lifecycle ---

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views from this layout must exist before bindViews and loadStationInfo run.
        setContentView(R.layout.activity_radio_player);
        getSupportActionBar().setTitle(R.string.now_playing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Only built here; the connection itself is opened in onStart.
        this.mediaBrowser = new MediaBrowserCompat(
                this, new ComponentName(this, RadioService.class),
                this.connectionCallback, null);

        // Binding has to come first because loadStationInfo writes into artworkView,
        // stationNameView, descriptionView and likeButton.
        bindViews();
        loadStationInfo();

        // Bound outside bindViews. updateCastUi uses it, and that method only runs from controller
        // callbacks after onStart.
        this.volumeButton = findViewById(R.id.player_volume_ib);
        this.volumeButton.setOnClickListener(this::onVolumeClicked);

        // After 3000 ms a banner is inflated unless the overlay frame was shown in the meantime or
        // the activity was destroyed, since both set adOverlayShown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!RadioPlayerActivity.this.adOverlayShown) {
                    RadioPlayerActivity.this.inflateAdView();
                }
            }
        }, 3000L);

        // The full-screen ad manager is created only when no rewarded ad-free period is active.
        // Earning a reward later clears it in setupAdFree's observer.
        if (!AdsManager.getInstance().isRewardedActive(this)) {
            this.fullScreenAd = new FullScreenAdManager(this);
        }
        // Returns at once unless rewarded video is enabled in settings. In that case adFreeLayout
        // stays null and the refresh runnable never finds a visible panel.
        setupAdFree();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Compares by identity. The station is reloaded whenever PlaybackController now returns a
        // different object, for example after another screen changed stations while this one was
        // stopped.
        if (this.station != PlaybackController.getInstance().getPlayable(this)) {
            loadStationInfo();
        }
        // Restarts the countdown that onStop cancelled. It is posted right away so the remaining
        // time is refreshed on return.
        if (this.adHandler != null) {
            this.adHandler.post(this.adRefreshRunnable);
        }
        // A successful connection triggers onConnected, which installs the controller and syncs
        // the buttons with the service's state.
        this.mediaBrowser.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only on the first resume after the settings screen was opened. The flag is cleared
        // whether or not the exemption was granted, so the event is logged at most once per
        // request.
        if (this.batteryOptimizeRequested && this.repairMenuItem != null) {
            this.batteryOptimizeRequested = false;
            if (BatteryOptimizationHelper.isIgnoringOptimizations(this)) {
                AnalyticsEvents.logEvent(this, "battery_optimize_allowed");
                this.repairMenuItem.setVisible(false);
                this.repairMenuItem = null;
            }
        }
    }

    @Override
    public void onStop() {
        // The controller is absent when the browser never connected, so it is checked before
        // unregistering.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        if (this.adHandler != null) {
            this.adHandler.removeCallbacks(this.adRefreshRunnable);
        }
        // The callback is unregistered before disconnecting, so no late updates reach the views.
        this.mediaBrowser.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the pending 3-second banner inflate from running on a destroyed activity.
        this.adOverlayShown = true;
        if (this.adHandler != null) {
            this.adHandler.removeCallbacks(this.adRefreshRunnable);
            this.adHandler = null;
        }
        super.onDestroy();
    }

    // --- Menu ---

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The repair entry is made visible and pinned as an action only when the app is not exempt
        // from battery optimisation. Otherwise repairMenuItem stays null and the battery warning
        // logic never runs.
        if (!BatteryOptimizationHelper.isIgnoringOptimizations(this)) {
            this.repairMenuItem = menu.findItem(R.id.menu_repair);
            this.repairMenuItem.setVisible(true).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        MenuItem alarmItem = menu.findItem(R.id.menu_alarm);
        alarmItem.setIcon(R.drawable.ic_alarm_add_white)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_record) {
            startRecording();
            return true;
        }
        if (item.getItemId() == R.id.menu_repair) {
            try {
                // The flag is set before opening the settings screen. If that call throws, the
                // flag stays set and a troubleshooting dialog is shown instead.
                this.batteryOptimizeRequested = true;
                BatteryOptimizationHelper.openSettings(this, "battery_optimize_from_menu");
                return true;
            } catch (Exception e) {
                new RadioIssueDialog().show(getSupportFragmentManager(),
                        RadioIssueDialog.class.getSimpleName());
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A press while the highlight is showing only closes it and is consumed.
        if (this.spotlight != null) {
            this.spotlight.finish();
            this.spotlight = null;
            return;
        }
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(RecordDialog.class.getSimpleName());
        // While the record dialog exists, back never leaves the activity. It either warns that
        // recording is in progress or closes the dialog and restores the banner.
        if (fragment != null) {
            if (((RecordDialog) fragment).isRecording()) {
                Toast.makeText(this, R.string.recording_in_progress, Toast.LENGTH_LONG).show();
            } else {
                onCloseRequested();
            }
        } else {
            super.onBackPressed();
        }
    }

    // --- UI Setup ---

    private void bindViews() {
        this.artworkView = findViewById(R.id.player_main_iv);
        this.stationNameView = findViewById(R.id.player_station_name_tv);
        this.descriptionView = findViewById(R.id.player_station_description_tv);
        // Selecting the view is what lets a marquee-ellipsized TextView scroll, if the layout
        // enables one.
        this.descriptionView.setSelected(true);
        this.castLayout = findViewById(R.id.player_ll_cast);

        this.playButton = findViewById(R.id.player_play_stop_ib);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is whatever state updateControls last stored. handleMiniPlayerClick maps
                // it to play, resume or stop.
                RadioPlayerActivity.this.handleMiniPlayerClick((Integer) v.getTag());
            }
        });
        this.stopButton = findViewById(R.id.player_pause_stop_ib);
        this.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // applyPlaybackAction stops when the tag is paused or buffering and pauses when it
                // is playing. Other tags send nothing.
                RadioPlayerActivity.this.applyPlaybackAction((Integer) v.getTag());
            }
        });

        this.loadingBar = findViewById(R.id.player_loading_pb);
        this.liveDotView = findViewById(R.id.player_live_dot_tv);
        this.liveView = findViewById(R.id.player_live_tv);
        this.liveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text doubles as state. A tap sends the go-live action only while
                // startLiveBlink has set the go-live text; in live mode it does nothing.
                if (RadioPlayerActivity.this.liveView.getText().toString()
                        .equals(RadioPlayerActivity.this.getString(R.string.go_live))) {
                    AnalyticsEvents.logRadioTapToGoLive(RadioPlayerActivity.this);
                    MediaControllerCompat.getMediaController(RadioPlayerActivity.this)
                            .getTransportControls().sendCustomAction("com.telvatro.radiolite.stream_go_live", null);
                }
            }
        });

        findViewById(R.id.player_next_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the restriction flag is consumed, the favourites dialog is shown instead of
                // switching stations.
                if (RadioPlayerActivity.this.checkRestrictionDialog()) return;
                AnalyticsEvents.logRadioPlayNext(RadioPlayerActivity.this);
                Station next = PlaybackController.getInstance().getNextStation(RadioPlayerActivity.this);
                RadioPlayerActivity.this.switchStation(next);
            }
        });

        findViewById(R.id.player_previous_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RadioPlayerActivity.this.checkRestrictionDialog()) return;
                AnalyticsEvents.logRadioPlayPrevious(RadioPlayerActivity.this);
                Station prev = PlaybackController.getInstance().getPreviousStation(RadioPlayerActivity.this);
                RadioPlayerActivity.this.switchStation(prev);
            }
        });

        this.likeButton = findViewById(R.id.player_like_ib);
        this.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and toast reflect the new state before it is saved. The stored
                // favourite flag becomes the inverse of wasFav.
                boolean wasFav = RadioManager.getInstance()
                        .isFavorite(v.getContext(), RadioPlayerActivity.this.station);
                ImageButton btn = (ImageButton) v;
                if (wasFav) {
                    btn.setImageResource(R.drawable.ic_like);
                    Toast.makeText(v.getContext(), R.string.removed_from_your_list, Toast.LENGTH_LONG).show();
                } else {
                    btn.setImageResource(R.drawable.ic_liked);
                    Toast.makeText(v.getContext(), R.string.added_to_your_fav_list, Toast.LENGTH_LONG).show();
                }
                AnalyticsEvents.logRadioStationFavorite(RadioPlayerActivity.this);
                RadioManager.getInstance()
                        .setFavorite(v.getContext(), RadioPlayerActivity.this.station, !wasFav);
                // With two or more favourites, the restriction check may show its dialog and use
                // up the flag.
                if (RadioManager.getInstance().getFavorites(v.getContext()).size() > 1) {
                    RadioPlayerActivity.this.checkRestrictionDialog();
                }
            }
        });
    }

    private void setupAdFree() {
        if (!SettingsManager.getInstance().getSettings().isPlayerRewardedVideoEnabled())
            return;

        this.adFreeRemainingView = findViewById(R.id.player_ad_free_tv_remaining);
        this.adFreeLayout = findViewById(R.id.player_ad_free);

        // When a rewarded ad is already loaded the countdown starts now. Otherwise loading is
        // requested with retry enabled, and the adReady observer starts the countdown once an ad
        // arrives.
        RewardedAdManager rewarded = RewardedAdManager.INSTANCE;
        if (rewarded.isAdLoaded()) {
            updateAdFreeRemaining();
        } else {
            rewarded.setShouldRetry(true);
            rewarded.loadAd(getApplicationContext());
        }

        // Both observers follow this activity's lifecycle. A false adReady hides the whole ad-free
        // panel.
        rewarded.getAdReady().observe(this, adReady -> {
            if (adReady) {
                updateAdFreeRemaining();
            } else {
                hideAdFree();
            }
        });

        rewarded.getRewardEarned().observe(this, rewardEarned -> {
            // After a reward, the full-screen ad manager is dropped and the overlay frame is
            // shown, which also empties the banner container.
            if (rewardEarned) {
                this.fullScreenAd = null;
                showAdFrame();
            }
        });

        findViewById(R.id.player_ad_watch_button).setOnClickListener(RadioPlayerActivity.this::onAdWatchClicked);
    }

    private void hideAdFree() {
        // INVISIBLE keeps the panel's space reserved, so the layout does not shift.
        findViewById(R.id.player_ad_free).setVisibility(View.INVISIBLE);
    }

    // --- Playback Logic ---

    private void loadStationInfo() {
        Playable playable = PlaybackController.getInstance().getPlayable(this);
        // instanceof is false for null as well, so having no playable also closes the screen.
        if (!(playable instanceof Station)) {
            finish();
            return;
        }
        this.station = (Station) playable;
        // DATA caching keeps the downloaded image bytes on disk, so the artwork reloads without a
        // network fetch.
        Glide.with(this)
                .load(this.station.getImageURL())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.bg_player_default_image)
                        .diskCacheStrategy(DiskCacheStrategy.DATA))
                .into(this.artworkView);
        this.stationNameView.setText(this.station.getName());
        boolean hasStream = !TextUtils.isEmpty(this.station.getStreamURL());
        // Until the service reports, a station with a stream URL shows buffering, while an empty
        // or null URL shows the station-not-reachable error.
        updateControls(hasStream ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_ERROR);

        int favIcon = RadioManager.getInstance().isFavorite(this, this.station)
                ? R.drawable.ic_liked : R.drawable.ic_like;
        this.likeButton.setImageResource(favIcon);
    }

    /**
     * Casting hides the live indicators and disables local volume, and deviceName fills the
     * casting-to label. Ending a cast restores those views and hides the cast row.
     */
    private void updateCastUi(boolean isCasting, String deviceName) {
        if (isCasting) {
            this.liveView.setVisibility(View.INVISIBLE);
            this.liveDotView.setVisibility(View.INVISIBLE);
            this.castLayout.setVisibility(View.VISIBLE);
            this.volumeButton.setEnabled(false);
            this.volumeButton.setImageResource(R.drawable.ic_baseline_volume_up_24_disable);
            TextView castTv = findViewById(R.id.player_cast_tv);
            castTv.setText(getString(R.string.casting_to, deviceName));
        } else {
            this.liveView.setVisibility(View.VISIBLE);
            this.liveDotView.setVisibility(View.VISIBLE);
            this.castLayout.setVisibility(View.GONE);
            this.volumeButton.setEnabled(true);
            this.volumeButton.setImageResource(R.drawable.ic_baseline_volume_up_24);
        }
    }

    private void applyPlaybackAction(int stateAction) {
        AnalyticsEvents.logRadioSecondaryControl(this);
        // Only paused, buffering and playing map to a command; any other tag is ignored.
        switch (stateAction) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_BUFFERING:
                MediaControllerCompat.getMediaController(this).getTransportControls().stop();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                MediaControllerCompat.getMediaController(this).getTransportControls().pause();
                break;
        }
    }

    private boolean checkRestrictionDialog() {
        // Each call that returns true uses up PlaybackController's flag, so the dialog appears
        // once per flag.
        if (PlaybackController.getInstance().consumeNextDialogFlag(this)) {
            NextFromFavoritesDialog.newInstance(false)
                    .show(getSupportFragmentManager(), NextFromFavoritesDialog.class.getSimpleName());
            return true;
        }
        return false;
    }

    /**
     * The two cast error codes add the casting-failed text. showStationUnreachable runs for every
     * code.
     */
    private void handlePlayerError(String errorCode) {
        if ("PLAYER_ERROR_CAST".equals(errorCode)
                || "PLAYER_ERROR_TIMEOUT_CAST".equals(errorCode)) {
            this.descriptionView.setText(R.string.casting_failed);
        }
        showStationUnreachable();
    }

    private void switchStation(Station s) {
        // The new station is stored first because loadStationInfo reads it back from
        // PlaybackController.
        PlaybackController.getInstance().setPlayable(s);
        loadStationInfo();
        // Warns only when a cast session is connected and the new station cannot be cast.
        // stopPlayback runs either way.
        if (!PlayableInfo.isCastable(s) && isCastConnected()) {
            Toast.makeText(this, R.string.disconnect_from_chromecast, Toast.LENGTH_LONG).show();
        }
        stopPlayback();
    }

    /**
     * Runs on every change to playing but acts only while PlaybackController's interrupted flag is
     * clear, and the first pass sets that flag. Without the repair menu item it does nothing.
     */
    private void showBatteryWarningIfNeeded() {
        if (this.repairMenuItem == null) return;
        if (PlaybackController.getInstance().isInterrupted()) return;
        PlaybackController.getInstance().setInterrupted(true);

        // The very first time, the settings screen is opened, on Android M and later only. On a
        // later pass the repair item is highlighted once, guarded by its own preference.
        if (PreferenceHelper.getBooleanPref(this, "KEY_FIRST_IS_BATTERY_WARNING_SHOWN")) {
            View target = findViewById(R.id.menu_repair);
            if (target != null && !PreferenceHelper.getBooleanPref(this,
                    "KEY_FIRST_IS_BATTERY_SPOTLIGHT_SHOWN")) {
                PreferenceHelper.putBooleanPref(this,
                        "KEY_FIRST_IS_BATTERY_SPOTLIGHT_SHOWN", true);
                // While the highlight is up, the overlay frame covers the banner area. Dismissing
                // it clears spotlight and inflates a fresh banner.
                HighlightHelper.show(this, target, new HighlightListener() {
                    @Override
                    public void onDismissed() {
                        RadioPlayerActivity.this.spotlight = null;
                        RadioPlayerActivity.this.inflateAdView();
                    }

                    @Override
                    public void onShown(Spotlight spotlight) {
                        RadioPlayerActivity.this.spotlight = spotlight;
                        RadioPlayerActivity.this.showAdFrame();
                    }
                });
            }
        } else {
            PreferenceHelper.putBooleanPref(this,
                    "KEY_FIRST_IS_BATTERY_WARNING_SHOWN", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.batteryOptimizeRequested = true;
                BatteryOptimizationHelper.openSettings(this, "battery_optimize_first_time");
            }
        }
    }

    private void onVolumeClicked(View v) {
        new VolumeTooltip(this, v);
    }

    private void showAdFrame() {
        // Also blocks the delayed first banner from onCreate.
        this.adOverlayShown = true;
        findViewById(R.id.radio_player_fl_frame).setVisibility(View.VISIBLE);
        LinearLayout adContainer = findViewById(R.id.player_main_ad_view);
        // Emptying the container and showing the artwork undoes what a loaded banner did in
        // onBannerAdLoaded.
        adContainer.removeAllViews();
        this.artworkView.setVisibility(View.VISIBLE);
    }

    private void inflateAdView() {
        // Any existing banner is replaced with a new one, which reports back through
        // onBannerAdLoaded. A missing container is ignored.
        ViewGroup adContainer = findViewById(R.id.player_main_ad_view);
        if (adContainer == null) return;
        adContainer.removeAllViews();
        BannerAdView bannerAdView = new BannerAdView(this, this);
        adContainer.addView(bannerAdView);
    }

    private void onAdWatchClicked(View v) {
        RewardedAdManager.INSTANCE.show(this);
    }

    private void startRecording() {
        // Refuses when storage is low, or for HLS streams, which are detected by ".m3u8" anywhere
        // in the URL.
        if (!DownloadStorage.hasEnoughStorage()) {
            Toast.makeText(this, R.string.insufficient_storage_to_record, Toast.LENGTH_LONG).show();
            return;
        }
        if (this.station.getStreamURL().contains(".m3u8")) {
            Toast.makeText(this, R.string.radio_recording_not_supported, Toast.LENGTH_LONG).show();
            return;
        }
        // The record dialog is added into the overlay frame under its class name. onBackPressed
        // and onCloseRequested look it up by that tag.
        showAdFrame();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.radio_player_fl_frame, new RecordDialog(), RecordDialog.class.getSimpleName())
                .commit();
    }

    private void updateStreamProgress(int current, int total) {
        // For example, current 30 and total 50 give remaining 20, so the dot turns gray, go-live
        // blinks and progress is 0. Current 40 and total 45 give remaining 5, so the dot is green,
        // the live text returns and progress is 100.
        int remaining = total - current;
        if (current > 0 && remaining > 10) {
            this.liveDotView.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            startLiveBlink();
        } else {
            this.liveDotView.setTextColor(ContextCompat.getColor(this, R.color.green));
            stopLiveBlink();
        }
        this.loadingBar.setIndeterminate(false);
        this.loadingBar.setProgress(remaining < 10 ? 100 : 0);
    }

    private void updateControls(int state) {
        // Each branch sets icon, enabled state and tag on both buttons together, so a tap always
        // acts on the state currently shown.
        switch (state) {
            case PlaybackStateCompat.STATE_PAUSED:
                this.liveDotView.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                startLiveBlink();
                this.loadingBar.setProgress(0);
                this.playButton.setEnabled(true);
                this.playButton.setImageResource(R.drawable.ic_play_enabled);
                this.playButton.setTag(state);
                this.stopButton.setEnabled(true);
                this.stopButton.setImageResource(R.drawable.ic_stop_enabled);
                this.stopButton.setTag(state);
                break;

            case PlaybackStateCompat.STATE_PLAYING:
                this.loadingBar.setIndeterminate(false);
                this.descriptionView.setText(getStationDescription());
                this.playButton.setEnabled(true);
                this.playButton.setImageResource(R.drawable.ic_stop_enabled);
                this.playButton.setTag(state);
                this.stopButton.setEnabled(true);
                this.stopButton.setImageResource(R.drawable.ic_pause_enabled);
                this.stopButton.setTag(state);
                // Every change to playing asks the service for the stream-status update, whose
                // answer arrives as extras.
                MediaControllerCompat.getMediaController(this).getTransportControls()
                        .sendCustomAction("com.telvatro.radiolite.stream-status", null);
                showBatteryWarningIfNeeded();
                // Only on part of the playback starts
                if (Math.random() > 0.2) {
                    // Math.random() returns a value in [0,1), so the call runs on about 80% of
                    // changes to playing.
                    onPlaybackStarted();
                }
                break;

            case PlaybackStateCompat.STATE_BUFFERING:
                this.liveDotView.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                stopLiveBlink();
                // The loading bar spins while buffering. The play button is disabled, so its tag
                // is never acted on in this state.
                this.loadingBar.setIndeterminate(true);
                this.descriptionView.setTextColor(ContextCompat.getColor(this, R.color.player_action_enabled_bg));
                this.descriptionView.setText(R.string.connecting_buffering);
                this.playButton.setEnabled(false);
                this.playButton.setImageResource(R.drawable.ic_pause_disabled);
                this.playButton.setTag(state);
                this.stopButton.setEnabled(true);
                this.stopButton.setImageResource(R.drawable.ic_stop_enabled);
                this.stopButton.setTag(state);
                break;

            default:
                // Covers none, stopped, error and any other code. Only error shows the unreachable
                // text in the primary colour; the rest show the station description.
                this.liveDotView.setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
                stopLiveBlink();
                this.loadingBar.setIndeterminate(false);
                this.loadingBar.setProgress(0);
                if (state == PlaybackStateCompat.STATE_ERROR) {
                    this.descriptionView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    this.descriptionView.setText(R.string.station_not_reachable);
                } else {
                    this.descriptionView.setText(getStationDescription());
                }
                this.playButton.setEnabled(true);
                this.playButton.setImageResource(R.drawable.ic_play_enabled);
                this.playButton.setTag(state);
                this.stopButton.setEnabled(false);
                this.stopButton.setImageResource(R.drawable.ic_stop_disabled);
                this.stopButton.setTag(state);
                break;
        }
    }

    @Override
    protected void handleMiniPlayerClick(int action) {
        AnalyticsEvents.logRadioMainControl(this);
        // action is the play button's tag: none or stopped start playback, paused sends the resume
        // custom action, and playing stops. Buffering and other codes send nothing.
        switch (action) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                MediaControllerCompat.getMediaController(this).getTransportControls().play();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                MediaControllerCompat.getMediaController(this).getTransportControls().sendCustomAction("com.telvatro.radiolite.resume", null);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                MediaControllerCompat.getMediaController(this).getTransportControls().stop();
                break;
        }
    }

    private String getStationDescription() {
        // A null or empty description falls back to a template filled with the station name.
        return TextUtils.isEmpty(this.station.getDescription())
                ? getString(R.string.dummy_description, this.station.getName())
                : this.station.getDescription();
    }

    @Override
    public void onBannerAdLoaded() {
        // Animates the layout change as the artwork is removed to make room for the banner.
        TransitionManager.beginDelayedTransition(
                findViewById(R.id.player_image_ad_rl));
        this.artworkView.setVisibility(View.GONE);
    }

    @Override
    public void onRecordsOpening() {
        // Closes the player when the record dialog reports that it is opening the recordings list.
        finish();
    }

    @Override
    public void onCloseRequested() {
        // Removes the record dialog by its tag, hides the overlay frame and puts a fresh banner
        // back.
        getSupportFragmentManager().beginTransaction()
                .remove(getSupportFragmentManager().findFragmentByTag(RecordDialog.class.getSimpleName()))
                .commit();
        findViewById(R.id.radio_player_fl_frame).setVisibility(View.GONE);
        inflateAdView();
    }

    private boolean updateAdFreeRemaining() {
        // The panel is made visible on every call, even when no ad-free time is left.
        this.adFreeLayout.setVisibility(View.VISIBLE);
        String remaining = AdsManager.getInstance().getRewardedTimeLeft(this);
        if (!TextUtils.isEmpty(remaining)) {
            // A non-empty time schedules the next tick in 60 s. Any pending tick is removed first,
            // so only one is ever queued.
            if (this.adHandler == null) {
                this.adHandler = new Handler();
            } else {
                this.adHandler.removeCallbacks(this.adRefreshRunnable);
            }
            this.adHandler.postDelayed(this.adRefreshRunnable, 60000L);
            this.adFreeRemainingView.setText(
                    getString(R.string._hors_remaining, remaining));
        } else if (this.adHandler != null) {
            this.adFreeRemainingView.setText(R.string.to_remove_all_visual_ads);
            this.adHandler.removeCallbacks(this.adRefreshRunnable);
            this.adHandler = null;
            return true;
        }
        // False also covers no time left with no countdown running, in which case nothing is
        // rescheduled.
        return false;
    }

    private void startLiveBlink() {
        // Skipped while the live label is hidden, as it is during casting.
        if (this.liveView.getVisibility() != View.VISIBLE) return;
        // The animator is built once and reused. An existing one is cancelled, and its listener
        // replaced, before it restarts.
        // Each pass runs 1200 ms and reverses, with no end.
        if (this.liveAnimator == null) {
            this.liveAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    ContextCompat.getColor(this, R.color.colorPrimaryDark),
                    ContextCompat.getColor(this, R.color.colorPrimaryLight));
            this.liveAnimator.setRepeatMode(ValueAnimator.REVERSE);
            this.liveAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.liveAnimator.setDuration(1200L);
        } else {
            this.liveAnimator.cancel();
        }
        // The go-live text is what the label's click handler checks before sending the go-live
        // action.
        this.liveView.setText(R.string.go_live);
        this.liveAnimator.removeAllUpdateListeners();
        this.liveAnimator.addUpdateListener(
                animation -> RadioPlayerActivity.this.liveView.setTextColor(
                        (Integer) animation.getAnimatedValue()));
        this.liveAnimator.start();
    }

    private void stopLiveBlink() {
        // Hidden during casting, in which case the animator is left as it is.
        if (this.liveView.getVisibility() != View.VISIBLE) return;
        if (this.liveAnimator != null) {
            // end() jumps to the final animated colour; the fixed accent colour then overrides it
            // and the label returns to live.
            this.liveAnimator.end();
        }
        this.liveView.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
        this.liveView.setText(R.string.live);
    }

    // --- Media Browser ---

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            // Installs the controller for this activity and registers the callback. It then tells
            // the service the UI is registered and syncs the buttons with the current playback
            // state. A station without a stream URL is forced to the error state whatever the
            // service reports, and any exception is only logged, which leaves the buttons
            // unsynced.
            MediaSessionCompat.Token token = RadioPlayerActivity.this.mediaBrowser.getSessionToken();
            try {
                MediaControllerCompat mc = new MediaControllerCompat(RadioPlayerActivity.this, token);
                MediaControllerCompat.setMediaController(RadioPlayerActivity.this, mc);
                mc.registerCallback(RadioPlayerActivity.this.controllerCallback);
                mc.getTransportControls().sendCustomAction("com.telvatro.radiolite.media-registered", null);

                String url = RadioPlayerActivity.this.station.getStreamURL();
                if (TextUtils.isEmpty(url)) {
                    RadioPlayerActivity.this.updateControls(PlaybackStateCompat.STATE_ERROR);
                } else {
                    RadioPlayerActivity.this.updateControls(mc.getPlaybackState().getState());
                }
            } catch (Exception e) {
                AppLog.error(RadioPlayerActivity.TAG, e.getMessage());
            }
        }
    }
}
