/*
 * Loads and shows one interstitial ad for a player activity, starting the first load as soon as it
 * is built. The load callback stores the ad in a field, so isAdLoaded turns true only after the
 * asynchronous load returns, and a failed load leaves it null. showAd attaches the caller's
 * callback and presents the stored ad. reloadAd detaches that callback and drops the ad before
 * requesting a fresh one.
 */
package com.telvatro.radiolite.managers;

import com.telvatro.radiolite.activities.PlayerBaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.helpers.AppLog;

public class FullScreenAdManager {

    //Fields
    private final PlayerBaseActivity activity;
    private InterstitialAd ad;

    //Constructor
    public FullScreenAdManager(PlayerBaseActivity activity) {
        this.activity = activity;
        loadAd();
    }

    //Public methods
    public boolean isAdLoaded() {
        return ad != null;
    }

    public void loadAd() {
        // The ad unit id is read from AdsManager's keys on every load, not once at construction.
        String adId = AdsManager.getInstance().getAdsKey().getInterstitialNonVideo();
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(activity, adId, adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                ad = interstitialAd;
                ad.setImmersiveMode(true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                AppLog.error("FullScreenAdManager", adError.getMessage());
                ad = null;
            }

        });
    }

    public void reloadAd() {
        if (ad != null) {
            // Clearing the callback stops a dropped ad from reporting events to the previous
            // caller.
            ad.setFullScreenContentCallback(null);
            ad = null;
        }
        loadAd();
    }

    public void showAd(FullScreenContentCallback callback) {
        // Precondition: isAdLoaded must be true, because the stored ad is used directly.
        ad.setFullScreenContentCallback(callback);
        ad.show(activity);
    }
}
