/*
 * Loads and shows one rewarded ad at a time and publishes its state through two LiveData flags, ad
 * ready and reward earned. All state is static and reached through the INSTANCE singleton. loadAd
 * stores the loaded ad and posts ready true. A failed load clears the state, logs the error to
 * Firebase Analytics, and loads again once if setShouldRetry(true) was called. show attaches a
 * content callback and presents the ad. Earning the reward marks it in AdsManager and posts reward
 * earned true, while dismissal clears the state and starts the next load.
 */
package com.telvatro.radiolite.managers;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.ktx.AnalyticsKt;
import com.google.firebase.ktx.Firebase;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import app.helpers.AppLog;

public final class RewardedAdManager {
    public static final RewardedAdManager INSTANCE = new RewardedAdManager();
    /**
     * Null means there is nothing to show; it is cleared after a reward, a dismissal or a failure.
     */
    private static RewardedAd rewardedAd;
    private static final MutableLiveData<Boolean> adReadyState = new MutableLiveData<>();
    private static final MutableLiveData<Boolean> rewardEarnedState = new MutableLiveData<>();
    /**
     * One-shot flag, consumed by the next failed load.
     */
    private static boolean retryPending;

    private RewardedAdManager() {
    }

    /**
     * The mutable form, so the load callback can post to it; observers should use getAdReady.
     */
    public static final MutableLiveData<Boolean> getMutableAdReady() {
        return adReadyState;
    }


    public static final void setRewardedAd(RewardedAd ad) {
        rewardedAd = ad;
    }

    private static final void onUserEarnedReward(Activity activity, RewardItem it) {
        AppLog.debug("RewardedAdManager", "User earned the reward. " + it.getAmount() + " , " + it.getType());

        AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("rewarded_ad_rewarded", null);
        // resetState posts reward false just before true is posted below. postValue keeps only the
        // latest pending value, so observers end up with true, and isAdLoaded turns false.
        INSTANCE.resetState();
        AdsManager.getInstance().markRewardedAd(activity);
        rewardEarnedState.postValue(Boolean.TRUE);
    }

    public final void resetState() {
        // postValue lets this run on any thread; observers get the values later on the main
        // thread.
        rewardEarnedState.postValue(Boolean.FALSE);
        adReadyState.postValue(Boolean.FALSE);
        rewardedAd = null;
    }

    public final LiveData<Boolean> getAdReady() {
        return adReadyState;
    }

    public final LiveData<Boolean> getRewardEarned() {
        return rewardEarnedState;
    }

    public final boolean isAdLoaded() {
        return rewardedAd != null;
    }

    public final boolean shouldRetry() {
        return retryPending;
    }

    public final void loadAd(final Context appContext) {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(appContext, appContext.getString(R.string.rewarded_ad), adRequest, new RewardedAdLoadCallback() {

            @Override
            public void onAdLoaded(RewardedAd ad) {
                AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("rewarded_ad_loaded", null);
                setRewardedAd(ad);
                getMutableAdReady().postValue(Boolean.TRUE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                final FirebaseAnalytics logger = AnalyticsKt.getAnalytics(Firebase.INSTANCE);
                final Bundle param = new Bundle();
                param.putString("exception", adError.toString());
                logger.logEvent("rewarded_ad_failed", param);
                INSTANCE.resetState();
                // The flag is cleared before reloading, so each setShouldRetry(true) buys one
                // retry and a second failure stops.
                if (INSTANCE.shouldRetry()) {
                    INSTANCE.setShouldRetry(false);
                    INSTANCE.loadAd(appContext);
                }
            }

        });
    }


    public final void setShouldRetry(boolean shouldRetry) {
        retryPending = shouldRetry;
    }

    public final boolean show(final Activity activity) {
        // Returns false without showing anything when no ad is loaded.
        if (rewardedAd == null) {
            AppLog.debug("RewardedAdManager", "The rewarded ad wasn't ready yet.");
            return false;
        }
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                AppLog.debug("RewardedAdManager", "Ad was clicked.");

                AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("rewarded_ad_clicked", null);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                AppLog.debug("RewardedAdManager", "Ad dismissed fullscreen content.");
                INSTANCE.resetState();
                // The next ad starts loading at once, using the application context that the load
                // callback also keeps for a retry.
                INSTANCE.loadAd(activity.getApplicationContext());

                AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("rewarded_ad_dismissed", null);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(final AdError adError) {
                AppLog.error("RewardedAdManager", "Ad failed to show fullscreen content.");
                // A failed show clears the state but starts no new load.
                INSTANCE.resetState();

                AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("rewarded_ad_failed_to_show", null);
            }

            @Override
            public void onAdImpression() {
                AppLog.debug("RewardedAdManager", "Ad recorded an impression.");

                AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("rewarded_ad_impression", null);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                AppLog.debug("RewardedAdManager", "Ad showed fullscreen content.");

                AnalyticsKt.getAnalytics(Firebase.INSTANCE).logEvent("rewarded_ad_showed", null);
            }
        });
        // The reward listener runs apart from the content callback, so a rewarded showing resets
        // the state both on reward and again on dismissal.
        rewardedAd.show(activity, rewardItem -> onUserEarnedReward(activity, rewardItem));
        return true;
    }
}
