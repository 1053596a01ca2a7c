/*
 * Runs the main screen: a toolbar whose up button opens settings, a radio tab and a podcasts tab
 * in a ViewPager linked to a TabLayout, and a mini player. onStart connects a MediaBrowserCompat
 * to RadioService, and once it connects browserCallback installs a MediaControllerCompat whose
 * controllerCallback passes playback state, cast-session and alarm extras to the mini player.
 * onStop unregisters that callback and disconnects. A cast introduction overlay is shown while the
 * default shared preferences flag KEY_FIRST_IS_CAST_SHOWN is still true, and selecting a tab
 * reports the screen to Firebase Analytics and refreshes the mini player.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import fragments.PodcastFragment;
import fragments.RadioFragment;
import app.ui2.VideosFragment;
import app.helpers.AppLog;

import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.service.RadioService;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

public class HomeActivity extends PlayerBaseActivity implements TabLayout.OnTabSelectedListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Keeping the listener in a field lets onDestroy remove the same instance that
     * onCreateOptionsMenu added.
     */
    private final CastStateListener castStateListener = i -> onCastStateChanged(i);

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            updateMiniPlayerState(playbackState);
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            // The cast-session key is checked first, so if a bundle carries both cast-session and
            // alarm-status, the alarm icon is not updated from it.
            if (extras.containsKey("com.telvatro.radiolite.cast-session")) {

                if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                    updateCastState(true, extras.getString("com.telvatro.radiolite.cast-device-name"));
                } else {
                    updateCastState(false, null);
                }
            } else if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                updateAlarmIcon(extras.getLong("com.telvatro.radiolite.alarm-status"));
            }
        }
    };

    private final MediaBrowserCompat.ConnectionCallback browserCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            // Runs once the browser has connected. Installing the controller on the activity lets
            // MediaControllerCompat.getMediaController(this) return it elsewhere.
            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();

            try {
                MediaControllerCompat mediaController = new MediaControllerCompat(HomeActivity.this, token);
                MediaControllerCompat.setMediaController(HomeActivity.this, mediaController);
                mediaController.registerCallback(controllerCallback);
                mediaController.getTransportControls()
                        .sendCustomAction("com.telvatro.radiolite.media-registered", null);
                // The controller callback reports only later changes, so the current state is
                // pushed to the mini player here once the connection is made.
                updateMiniPlayerState(mediaController.getPlaybackState());

                // The flag is cleared before stopPlayback, so a reconnection on a later onStart
                // does not run it again.
                if (autoStartPending) {
                    autoStartPending = false;
                    stopPlayback();
                }

            } catch (Exception e) {
                // If building the controller fails, the error is only logged, and the mini player
                // stays without a controller or callback.
                AppLog.error(TAG, e.getMessage());
            }
        }
    };

    private boolean autoStartPending;
    private MediaBrowserCompat mediaBrowser;

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // The should_auto_start extra is read once here and consumed by the first successful
        // browser connection.
        autoStartPending = getIntent().getBooleanExtra("should_auto_start", false);

        // Creating the browser does not connect it; the connection is made in onStart and dropped
        // in onStop.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, RadioService.class),
                browserCallback,
                null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(HomeActivity.this, R.color.station_colorAccent));

        viewPager = findViewById(R.id.station_vp_container);
        viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));

        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);

        final TabLayout tabLayout = findViewById(R.id.station_tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        // The adapter reports two pages, so only tabs 0 and 1 exist to be labelled.
        tabLayout.getTabAt(0).setText(R.string.radios);
        tabLayout.getTabAt(1).setText(R.string.podcasts);

        tabLayout.addOnTabSelectedListener(this);

        FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, "radio_fragment", null);

        setupMiniPlayer();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The flag defaults to true, so a device with no stored value is offered the intro;
        // showCastIntro writes false.
        boolean firstTimeCastShow = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("KEY_FIRST_IS_CAST_SHOWN", true);
        if (firstTimeCastShow) {
            try {
                // If the cast button is already visible the intro is scheduled now; otherwise the
                // listener waits for cast state changes. Exceptions from the cast framework are
                // swallowed so the menu is still built.
                if (castMenuItem != null && castMenuItem.isVisible()) {
                    scheduleCastIntro();
                } else {
                    com.google.android.gms.cast.framework.CastContext.getSharedInstance(this).addCastStateListener(castStateListener);
                }
            } catch (Exception ignored) {
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button, given the settings icon in onCreate, opens SettingsActivity with a
        // slide-in transition instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            Intent settingsIntent = new Intent(HomeActivity.this, SettingsActivity.class);
            startActivity(settingsIntent);
            overridePendingTransition(R.anim.enter_from_left, R.anim.hold);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first moves one tab to the left, and only on the first tab does it leave the
        // activity.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshMiniPlayer();
        mediaBrowser.connect();
    }

    @Override
    public void onStop() {
        // The callback is unregistered while the controller still exists, before the browser
        // disconnects.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }
        mediaBrowser.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The shared cast context outlives this screen, so its listener goes with it.
        try {
            com.google.android.gms.cast.framework.CastContext.getSharedInstance(this).removeCastStateListener(castStateListener);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    private void onCastStateChanged(int newState) {
        // 1: no cast devices available
        if (newState != 1
                && castMenuItem != null && castMenuItem.isVisible()) {
            // The intro is scheduled again on every such state change while the button is visible.
            scheduleCastIntro();
        }
    }

    private void showCastIntro() {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("KEY_FIRST_IS_CAST_SHOWN", false).apply();
        new IntroductoryOverlay.Builder(this, castMenuItem)
                .setTitleText(R.string.introducing_cast)
                .setOverlayColor(R.color.colorPrimaryLight)
                .setSingleTime()
                .build()
                .show();
    }

    private void scheduleCastIntro() {
        // Posting to a Handler on the current thread's looper shows the overlay after the current
        // work finishes, rather than in the middle of menu creation or a listener callback.
        new Handler().post(() -> showCastIntro());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        trackScreen(tab.getPosition());
    }

    private void trackScreen(int position) {

        // Any position other than 0, 1 or 2 is reported as Unknown, and the mini player is left as
        // it is.
        String screen = "Unknown";

        switch (position) {
            case 0:
                screen = "radio_fragment";
                refreshPlaybackState();
                break;
            case 1:
                screen = "podcast_fragment";
                refreshPlaybackState();
                break;
            case 2:
                screen = "videos_fragment";
                // The videos tab hides the mini player instead of refreshing it.
                getMiniPlayerContainer().setVisibility(View.GONE);
                break;
        }
        FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, screen, null);
    }

    private void refreshPlaybackState() {
        Playable item = PlaybackController.getInstance()
                .getPlayable(this);
        // With nothing loaded to play, the mini player's visibility is left unchanged.
        if (item == null) {
            return;
        }
        getMiniPlayerContainer().setVisibility(View.VISIBLE);
        // The controller exists only after the browser has connected, so before that the container
        // is shown without a state update.
        if (MediaControllerCompat.getMediaController(this) != null) {
            updateMiniPlayerState(MediaControllerCompat.getMediaController(this)
                    .getPlaybackState());
        }
    }

    class HomePagerAdapter extends FragmentPagerAdapter {
        HomePagerAdapter(FragmentManager fm) {
            // With this behavior, only the page on screen reaches the resumed state, and offscreen
            // pages stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives RadioFragment and 1 gives PodcastFragment; position 2 and any other
            // value give VideosFragment, although getCount only allows 0 and 1.
            switch (position) {
                case 1: {
                    return new PodcastFragment();
                }
                case 2: {
                    return new VideosFragment();
                }
                case 0: {
                    return new RadioFragment();
                }
            }

            return new VideosFragment();
        }
    }
}
