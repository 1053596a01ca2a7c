/*
 * Plain holder of the remote flags and the ad count, all off or zero until a JSON mapper fills
 * them.
 */
package com.telvatro.radiolite.models

import androidx.annotation.Keep

/**
 * Remote settings; Java reads the flags through is-getters.
 */
@Keep
class Settings {
  var adCount: Int = 0
  @get:JvmName("isShowRateUs")
  var showRateUs: Boolean = false
  /**
   * Without a JvmName, its Java getter stays getShowBannerAds.
   */
  var showBannerAds: Boolean = false
  @get:JvmName("isShowPlayerBannerAd")
  var showPlayerBannerAd: Boolean = false
  @get:JvmName("isPlayerRewardedVideoEnabled")
  var playerRewardedVideoEnabled: Boolean = false
}
