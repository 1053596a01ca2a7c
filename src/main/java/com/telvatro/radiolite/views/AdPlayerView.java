/*
 * Shows one banner ad inside a linear layout, or hides itself when a rewarded state is active or
 * the settings turn player banners off. Loading is tried at most twice: first as a medium
 * rectangle, then, if that request fails, as an inline adaptive banner sized to the screen width,
 * after which the view is hidden. The inner AdListener drives the retry through setUpViews and
 * reports a successful load to the optional Listener, and the count field records how many
 * attempts have been made.
 */
package com.telvatro.radiolite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.AdsManager;
import com.telvatro.radiolite.managers.SettingsManager;
import app.helpers.AnalyticsEvents;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdPlayerView extends LinearLayout {
    /**
     * Guards against inflating twice, since onFinishInflate is reached both from the listener
     * constructor and from the framework after XML inflation.
     */
    private boolean mAlreadyInflated;

    private boolean isAdShown;

    /**
     * Number of ad sizes requested so far; 1 and 2 map to sizes, and anything higher ends the
     * attempts.
     */
    private int count = 0;

    private Listener mListener;

    public AdPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdPlayerView(Context context, Listener listener) {
        super(context);
        // The framework only calls onFinishInflate after XML inflation, so a view built in code
        // triggers it here.
        onFinishInflate();
        mListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;

            inflate(getContext(), R.layout.view_ad, this);

            if (!AdsManager.getInstance().isRewardedActive(getContext()) && SettingsManager.getInstance().getSettings().isShowPlayerBannerAd()) {
                setUpViews();
            } else {
                setVisibility(GONE);
            }
        }

        super.onFinishInflate();
    }

    private void setUpViews() {
        // Drops the children inflated from view_ad and any AdView from an earlier failed attempt,
        // so only the new banner is shown.
        removeAllViews();

        AdSize adSize = getAdSize();

        if (adSize == null) {
            setVisibility(GONE);
            return;
        }

        AdView adView = new AdView(getContext());
        adView.setAdSize(adSize);
        adView.setAdUnitId(AdsManager.getInstance().getAdsKey().getBannerSpecial());
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener(adView));

        adView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(adView);
    }

    private AdSize getAdSize() {
        count++;

        if (count == 1)
            return AdSize.MEDIUM_RECTANGLE;
        if (count == 2)
            return getAdSmartSize();
        return null;
    }

    private AdSize getAdSmartSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        float adWidthPixels = (displayMetrics.widthPixels / density);

        int adWidth = (int) adWidthPixels;
        // Example: 1080 px wide at density 2.75 gives 392 dp, minus 10 gives 382, and the banner
        // may then be up to 382 dp tall.
        adWidth -= 10; // left right margins (in dp)

        return AdSize.getInlineAdaptiveBannerAdSize(adWidth, adWidth);
    }

    public interface Listener {
        void onAdLoaded();
    }

    private class AdListener extends com.google.android.gms.ads.AdListener {
        private final AdView mAdView;

        public AdListener(AdView adView) {
            mAdView = adView;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Once any load has succeeded, later failures do not trigger another size.
            if (isAdShown)
                return;

            AnalyticsEvents.logAdsFailure(getContext(), count);

            setUpViews();
        }

        @Override
        public void onAdLoaded() {
            isAdShown = true;

            if (mListener != null) {
                mListener.onAdLoaded();
            }
        }
    }
}
