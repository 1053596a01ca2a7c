package com.telvatro.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.TestSupport;
import com.telvatro.radiolite.managers.AdsManager;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.RewardedAdManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.telvatro.radiolite.models.Playable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Banner, interstitial and rewarded ad-free hour in the radio player, against the ads stand-in (no fill). */
@RunWith(RobolectricTestRunner.class)
public class AdsPathsTest {

    /**
     * This field initialiser runs for each test instance, and JUnit makes a new instance for every
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startBehindTheSplash() throws Exception {
        TestSupport.loadCatalogue(context);
        // Both flags are set after loadCatalogue, so they apply to the settings object that the
        // load left in place.
        SettingsManager.getInstance().getSettings().setShowPlayerBannerAd(true);
        SettingsManager.getInstance().getSettings().setPlayerRewardedVideoEnabled(true);
        PlaybackController.getInstance().setPlayable((Playable) RadioManager.getInstance().getAllStations().get(0));
        TestSupport.bindRadioService();
    }

    /** RewardedAdManager keeps its state process-wide. */
    @After
    public void dropRewardedState() {
        // Besides resetting its state, retry is turned off and the main looper is drained, so
        // nothing posted here runs in the next test.
        RewardedAdManager.INSTANCE.resetState();
        RewardedAdManager.INSTANCE.setShouldRetry(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RadioPlayerActivity openPlayer() {
        RadioPlayerActivity player = Robolectric.buildActivity(RadioPlayerActivity.class).setup().get();
        // Four seconds covers the banner's 3 s delay, with time left for both size attempts to
        // fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return player;
    }

    @Test
    public void bannerAndInterstitialWithNoFill() {
        RadioPlayerActivity player = openPlayer();
        // The banner came after 3 s, tried both sizes and hid itself; the artwork stays.
        ViewGroup frame = player.findViewById(R.id.player_main_ad_view);
        // The banner's view is the frame's first child; it is GONE after the failed fills.
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_main_iv).getVisibility());

        // Leaving on the adCount-th exit finds no interstitial to show, and just leaves.
        assertFalse(player.fullScreenAd.isAdLoaded());
        // The ad count is primed to 5 so that this exit is the one that would show an
        // interstitial. Afterwards the stored count reads 1, meaning it restarted even though
        // nothing was shown.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("preference_key_ad_count", 5).apply();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("preference_key_ad_count", 0));
    }

    /** What the SDK hands over when a rewarded ad loads: showing it earns the reward. */
    private static void rewardedAdLoaded() {
        // The fake overrides only setFullScreenContentCallback and show. show reports a reward of
        // amount 1, type "hour", before returning.
        RewardedAdManager.setRewardedAd(new RewardedAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) { }

            public void show(Activity activity, OnUserEarnedRewardListener listener) {
                listener.onUserEarnedReward(new RewardItem() {
                    public int getAmount() { return 1; }
                    public String getType() { return "hour"; }
                });
            }
        });
        // Setting the ready LiveData tells its observers, such as the player's panel, that an ad
        // is waiting.
        RewardedAdManager.getMutableAdReady().setValue(true);
    }

    @Test
    public void rewardGivesAnAdFreeHourCountedDownInThePanel() throws Exception {
        rewardedAdLoaded();
        RadioPlayerActivity player = openPlayer();
        TextView remaining = player.findViewById(R.id.player_ad_free_tv_remaining);
        // Before any reward, the panel is visible and shows the prompt to remove visual ads.
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_ad_free).getVisibility());
        assertEquals(player.getString(R.string.to_remove_all_visual_ads), remaining.getText().toString());

        // The tap shows the fake ad, and its immediate reward activates the ad-free hour and drops
        // the player's interstitial.
        player.findViewById(R.id.player_ad_watch_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdsManager.getInstance().isRewardedActive(context));
        assertNull(player.fullScreenAd);

        // With the next ad ready, the panel tells the minutes left of the hour (in the reward's own
        // millisecond, getRewardedTimeLeft's "% hour" would give 1).
        Thread.sleep(5);
        // A second loaded ad makes the panel refresh, and it now shows the time left instead of
        // the prompt.
        rewardedAdLoaded();
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_ad_free).getVisibility());
        // "60" is the count of minutes left of the hour, passed as a string to the format.
        assertEquals(player.getString(R.string._hors_remaining, "60"), remaining.getText().toString());
    }
}
