/*
 * Serializable holder for ad unit identifiers and a share link, built empty and filled through its
 * setters. @Keep keeps the class and its members from being removed or renamed by code shrinking.
 * isValid gives callers one check for whether the ad identifiers the app needs are present.
 */
package com.telvatro.radiolite.models;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class AdsKey implements Serializable {

    private String appId;
    private String banner;
    private String bannerSpecial;
    private String interstitialNonVideo;
    private String interstitialVideo;
    private String shareLink;

    public AdsKey() {
    }

    public String getAppId() {
        return appId;
    }

    public String getBanner() {
        return banner;
    }

    public String getBannerSpecial() {
        return bannerSpecial;
    }

    public String getInterstitialNonVideo() {
        return interstitialNonVideo;
    }

    public String getInterstitialVideo() {
        return interstitialVideo;
    }

    public String getShareLink() {
        return shareLink;
    }

    /**
     * interstitialVideo and shareLink are not checked, so a key can be valid without them; null
     * and empty strings both fail.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(appId) &&
                !TextUtils.isEmpty(banner) &&
                !TextUtils.isEmpty(bannerSpecial) &&
                !TextUtils.isEmpty(interstitialNonVideo);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setBannerSpecial(String bannerSpecial) {
        this.bannerSpecial = bannerSpecial;
    }

    public void setInterstitialNonVideo(String interstitialNonVideo) {
        this.interstitialNonVideo = interstitialNonVideo;
    }

    public void setInterstitialVideo(String interstitialVideo) {
        this.interstitialVideo = interstitialVideo;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
