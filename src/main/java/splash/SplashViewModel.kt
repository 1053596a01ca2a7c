/*
 * Runs the splash-screen startup: a 2-second minimum wait runs alongside a config load, both
 * bounded by a 15-second timeout, and the outcome is posted to one of two LiveData flags. The load
 * first makes sure a Firebase user exists, signing in anonymously if needed. It then fetches
 * Remote Config, pushes its flags into SettingsManager and may clear Glide's disk cache. Finally
 * it loads ad, radio and podcast configs in parallel, each keyed by a version number read from
 * Remote Config. Callback-based manager APIs are turned into suspend functions with
 * suspendCoroutine, and a fetchConfigs call that finishes sets exactly one of the two flags.
 */
package splash

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import com.bumptech.glide.Glide
import com.telvatro.radiolite.managers.AdsManager
import com.telvatro.radiolite.managers.LoadCallback
import com.telvatro.radiolite.managers.NewsManager
import com.telvatro.radiolite.managers.PodcastManager
import com.telvatro.radiolite.managers.RadioManager
import com.telvatro.radiolite.managers.SettingsManager
import com.telvatro.radiolite.models.Settings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.radioindonesia.radiojakarta.radioonlineindonesia.R
import app.helpers.AnalyticsEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SplashViewModel : BaseViewModel() {

    /**
     * Both flags only ever receive true, so observers learn the outcome from which flag fires, not
     * from its value.
     */
    private val successData = MutableLiveData<Boolean>()
    private val failureData = MutableLiveData<Boolean>()

    // region Private Functions
    private suspend fun waitMinimumDuration(): Boolean =
        withContext(Dispatchers.IO) {
            // diharapkan splash lama dikit
            delay(2000)
            true
        }

    /**
     * Returns false if sign-in fails, before any config is read; otherwise it returns true only
     * when all three parallel loads report true. The Remote Config steps run first and in order
     * because the loads need the version numbers it provides.
     */
    private suspend fun fetchAllConfigs(context: Context): Boolean =
        withContext(Dispatchers.IO) {
            val isFirebaseAuthed = checkAuthState()
            if (!isFirebaseAuthed) {
                return@withContext false
            }

            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // fetchRemoteConfig always yields true, so its result is not checked; after a failed
            // fetch the getLong and getBoolean calls below read whatever values Remote Config
            // already holds.
            fetchRemoteConfig(context, remoteConfig)
            applySettings(remoteConfig)
            clearImageCacheIfNewer(context, remoteConfig.getLong("imageVersion"))

            // ini untuk request parallel
            val jobs = listOf(
                async { loadAdConfig(context, remoteConfig.getLong("admobConfigVersion")) },
                async { loadRadioConfig(context, remoteConfig.getLong("radioConfigVersion")) },
                async { fetchPodcastConfig(context, remoteConfig.getLong("podcastConfigVersion")) })

            // Waits for all three loads even if one reports false early, so every manager finishes
            // before the result is judged.
            jobs.awaitAll()

            // Runs after every load, whether or not the loads reported success.
            NewsManager.getInstance().clearSources()
            // getCompleted returns each load's Boolean result here; for example, ad true, radio
            // false and podcast true gives false.
            jobs.forEach { if (!it.getCompleted()) return@withContext false }
            true
        }

    private suspend fun checkAuthState(): Boolean =
        withContext(Dispatchers.IO) {
            // An existing user resumes at once with true; otherwise the result of the anonymous
            // sign-in decides it.
            suspendCoroutine { continuation ->
                val firebaseAuth = FirebaseAuth.getInstance()
                if (firebaseAuth.currentUser == null) {
                    firebaseAuth.signInAnonymously().addOnCompleteListener { task ->
                        continuation.resume(task.isSuccessful)
                    }
                } else {
                    continuation.resume(true)
                }
            }
        }

    private suspend fun loadAdConfig(context: Context, version: Long): Boolean =
        withContext(Dispatchers.IO) {
            // Each LoadCallback resumes the coroutine once, and onEmpty and onError both count as
            // failure. If the manager never calls back, this never returns and fetchConfigs
            // reports failure at its timeout; a second callback would make resume throw.
            suspendCoroutine { continuation ->
                AdsManager.getInstance()
                    .refreshAdsConfig(context, version, object : LoadCallback {
                        override fun onEmpty() {
                            continuation.resume(false)
                        }

                        override fun onLoaded() {
                            continuation.resume(true)
                        }

                        override fun onError() {
                            continuation.resume(false)
                        }
                    })
            }
        }

    private suspend fun loadRadioConfig(context: Context, version: Long): Boolean =
        withContext(Dispatchers.IO) {
            // Same callback bridging as loadAdConfig, applied to RadioManager.
            suspendCoroutine { continuation ->
                RadioManager.getInstance().loadConfig(context, version, object : LoadCallback {
                    override fun onEmpty() {
                        continuation.resume(false)
                    }

                    override fun onLoaded() {
                        continuation.resume(true)
                    }

                    override fun onError() {
                        continuation.resume(false)
                    }
                })
            }
        }

    private suspend fun fetchRemoteConfig(
        context: Context, remoteConfig: FirebaseRemoteConfig
    ): Boolean =
        withContext(Dispatchers.IO) {
            suspendCoroutine { continuation ->
                remoteConfig.setDefaultsAsync(R.xml.default_remote_config)
                val task = remoteConfig.fetchAndActivate()
                task.addOnCompleteListener { task1 ->
                    if (task1.isSuccessful) {
                        remoteConfig.activate()
                    } else {
                        AnalyticsEvents.logEvent(context, "splash_remote_config_failed")
                    }

                    // Resumes with true whether the fetch succeeded or failed; a failure is only
                    // logged as an analytics event.
                    continuation.resume(true)
                }
            }
        }

    private fun applySettings(remoteConfig: FirebaseRemoteConfig) {
        val settings = Settings()
        // toInt keeps the low 32 bits of the Long, so a value outside the Int range wraps around.
        settings.adCount = remoteConfig.getLong("adCount").toInt()
        settings.showRateUs = remoteConfig.getBoolean("showRateUs")
        settings.showBannerAds = remoteConfig.getBoolean("showBannerAds")
        settings.showPlayerBannerAd = remoteConfig.getBoolean("showPlayerBannerAd")
        settings.playerRewardedVideoEnabled =
            remoteConfig.getBoolean("showPlayerRewardedVideo")
        // A new Settings object is built on each run from these five keys and handed to
        // SettingsManager.
        SettingsManager.getInstance().setSettings(settings)
    }

    private fun clearImageCacheIfNewer(context: Context, version: Long) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val lastFetchedVersion = sharedPref.getLong("key_image_config_version", 0L)
        // The stored version defaults to 0, so on first run any positive version clears the cache.
        // For example, stored 3 with remote 4 clears the cache once and stores 4, and a later
        // remote 4 does nothing.
        if (version > lastFetchedVersion) {
            // update sp first before clearing
            sharedPref.edit().putLong("key_image_config_version", version).apply()
            // Glide's clearDiskCache must run off the main thread; it is launched detached, so the
            // config load does not wait for it.
            GlobalScope.launch {
                Glide.get(context).clearDiskCache()
            }
        }
    }

    private suspend fun fetchPodcastConfig(context: Context, version: Long): Boolean =
        withContext(Dispatchers.IO) {
            // Same callback bridging as loadAdConfig, applied to PodcastManager.
            suspendCoroutine { continuation ->
                PodcastManager.getInstance().refreshConfig(context, version, object : LoadCallback {
                    override fun onEmpty() {
                        continuation.resume(false)
                    }

                    override fun onLoaded() {
                        continuation.resume(true)
                    }

                    override fun onError() {
                        continuation.resume(false)
                    }
                })
            }
        }
    // endregion

    // region Public Functions
    fun fetchConfigs(context: Context) =
        uiScope.launch {
            // The minimum wait and the load run at the same time, so the total is the longer of
            // the two: a load that finishes in 500 ms still keeps the splash up for 2000 ms.
            val jobs = listOf(
                async { waitMinimumDuration() },
                async { fetchAllConfigs(context) })

            // the jobs keep running after a timeout; only the wait is bounded
            val results = withTimeoutOrNull(15000) {
                jobs.awaitAll()
            }
            // results is null only on timeout. jobs[1] holds the Boolean from fetchAllConfigs, so
            // a load that returns false within 15 s also ends as failure, once the 2 s wait is
            // over.
            if (results != null && jobs[1].getCompleted()) {
                successData.value = true
            } else {
                failureData.value = true
            }
        }

    /**
     * Exposed as read-only LiveData so observers cannot post to it.
     */
    fun getFailureLiveData(): LiveData<Boolean> {
        return failureData
    }

    fun getSuccessLiveData(): LiveData<Boolean> {
        return successData
    }
    // endregion

    companion object
}
