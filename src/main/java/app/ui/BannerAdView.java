/*
 * Shows one banner ad inside this layout. When built, it inflates its layout and loads an ad,
 * unless a rewarded state is active or settings turn the player banner off. Each failed load calls
 * loadAd again with the next size from getAdSize, and once the sizes run out the view hides
 * itself. A successful load sets adLoaded, which stops further retries, and notifies the listener.
 */
package app.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.helpers.AnalyticsEvents;
import com.telvatro.radiolite.managers.AdsManager;
import com.telvatro.radiolite.managers.SettingsManager;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class BannerAdView extends LinearLayout {

    public interface AdLoadedListener { void onBannerAdLoaded(); }

    private AdLoadedListener listener;
    /**
     * Counts calls to getAdSize: 1 picks the first size, 2 the second, and anything higher means
     * give up.
     */
    private int adAttempts = 0;
    private boolean inflated;
    private boolean adLoaded;

    public BannerAdView(Context context, AdLoadedListener listener) {
        super(context);
        // Runs the inflate-and-load step here because the view is built in code, and the inflated
        // flag stops a later framework call from repeating it. The listener is assigned only after
        // this returns, which is why onAdLoaded checks it for null.
        onFinishInflate();
        this.listener = listener;
    }

    private void loadAd() {
        // Clears the previous failed AdView before a new one is added; this also drops whatever
        // view_ad inflated into this layout.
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
        adView.setAdListener(new BannerAdListener(adView));
        adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(adView);
    }

    // First attempt uses a fixed size, the retry a size fitted to the screen width; after that no ad is shown.
    private AdSize getAdSize() {
        adAttempts++;
        switch (adAttempts) {
            case 1:
                return AdSize.MEDIUM_RECTANGLE;
            case 2:
                return getAdSmartSize();
        }
        return null;
    }

    private AdSize getAdSmartSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Screen width in dp minus 10; for example, 1080 px at density 3 gives 350, which is
        // passed as both the width and the maximum height.
        int width = (int) (displayMetrics.widthPixels / displayMetrics.density) - 10;
        return AdSize.getInlineAdaptiveBannerAdSize(width, width);
    }

    @Override
    protected void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            inflate(getContext(), R.layout.view_ad, this);
            if (AdsManager.getInstance().isRewardedActive(getContext()) || !SettingsManager.getInstance().getSettings().isShowPlayerBannerAd()) {
                setVisibility(GONE);
            } else {
                loadAd();
            }
        }
        super.onFinishInflate();
    }

    private class BannerAdListener extends AdListener {
        private final AdView adView;

        public BannerAdListener(AdView adView) {
            this.adView = adView;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            // Once any load has succeeded, later failures are ignored, so a shown ad is not
            // replaced by a retry.
            if (adLoaded) {
                return;
            }
            AnalyticsEvents.logAdsFailure(getContext(), adAttempts);
            loadAd();
        }

        @Override
        public void onAdLoaded() {
            adLoaded = true;
            if (listener != null) {
                listener.onBannerAdLoaded();
            }
        }
    }

}
