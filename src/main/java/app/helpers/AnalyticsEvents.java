/*
 * Static helpers that report user actions and player conditions to Firebase Analytics. Each method
 * gets the FirebaseAnalytics instance for the given Context and logs one fixed event name, with
 * either no parameters or a one-entry Bundle; logPlayerType sets a user property instead. Several
 * methods pick one of a few event names from boolean or int arguments, and the two search loggers
 * drop empty keywords. The class holds no state, so the calls need no particular order.
 */
package app.helpers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsEvents {
    /**
     * Sends the source string under the "source" parameter. A null source is still put into the
     * Bundle and logged.
     */
    public static void logNewsSource(Context context, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("source", source);
        FirebaseAnalytics.getInstance(context).logEvent("news_source", bundle);
    }


    public static void logRadioTapToGoLive(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("radio_tap_to_go_live", null);
    }


    /**
     * Only the isPrimary flag picks between the two event names; no parameters are attached.
     */
    public static void logRateUsLikeYourApp(Context context, boolean isPrimary) {
        FirebaseAnalytics.getInstance(context).logEvent(isPrimary ? "rate_us_like_your_app_no" : "rate_us_like_your_app_no_sec", null);
    }


    /**
     * Maps two booleans to four event names: isPrimary picks the plain or "_sec" family, and rated
     * picks "rate now" or "maybe later". For example, rated=false and isPrimary=false gives
     * "rate_us_maybe_later_sec".
     */
    public static void logRateUsChoice(Context context, boolean rated, boolean isPrimary) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        String action;

        if (isPrimary) {
            action = rated ? "rate_us_rate_now" : "rate_us_maybe_later";
        } else {
            action = rated ? "rate_us_rate_now_sec" : "rate_us_maybe_later_sec";
        }

        analytics.logEvent(action, null);
    }


    public static void logRateUsView(Context context, boolean isPrimary) {
        FirebaseAnalytics.getInstance(context).logEvent(isPrimary ? "rate_us_primary_view" : "rate_us_secondary_view", null);
    }

    public static void logCastConnected(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("cast_connected", null);
    }

    /**
     * attempt 1 and 2 get their own event names, and every other value, including 0, negatives and
     * anything above 3, falls through to the "_3" name.
     */
    public static void logAdsFailure(Context context, int attempt) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String eventName = attempt == 1 ? "ads_failure_exception_1" : attempt == 2 ? "ads_failure_exception_2" : "ads_failure_exception_3";
        firebaseAnalytics.logEvent(eventName, null);
    }

    public static void logRadioSelected(Context context, String code) {
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        FirebaseAnalytics.getInstance(context).logEvent("radio_selected", bundle);
    }

    public static void logRadioStationFavorite(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("radio_station_favorite", null);
    }

    public static void logRecordStart(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("record_start", null);
    }

    /**
     * Sets the "player_type" user property rather than logging an event, so the value stays
     * attached to the user's later events until it is set again.
     */
    public static void logPlayerType(Context context, boolean viaCast) {
        FirebaseAnalytics.getInstance(context).setUserProperty("player_type", viaCast ? "cast" : "exo_player");
    }
    /**
     * A null state is replaced with a fixed placeholder string, so the "state_air" parameter is
     * never null.
     */
    public static void logAirStateSelection(Context context, String state) {
        Bundle bundle = new Bundle();
        bundle.putString("state_air", state == null ? "000-view-invoke" : state);
        FirebaseAnalytics.getInstance(context).logEvent("air_state_selection", bundle);
    }

    /**
     * Logs any caller-supplied event name with no parameters, as an escape hatch for events that
     * have no dedicated method.
     */
    public static void logEvent(Context context, String name) {
        FirebaseAnalytics.getInstance(context).logEvent(name, null);
    }


    public static void logRadioNextFromExternal(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("radio_next_from_external", null);
    }

    public static void logPlayerError(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("player_error", null);
    }

    public static void logTotalPlayerFailure(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("total_player_failure", null);
    }

    /**
     * Null or empty keywords are dropped without logging. Whitespace-only text is not empty to
     * TextUtils, so it is still sent.
     */
    public static void logSearchStation(Context context, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("search_word", keyword);
        FirebaseAnalytics.getInstance(context).logEvent("search_station", bundle);
    }

    public static void logRecordViewFiles(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("record_view_files", null);
    }

    public static void logRecordViewDialog(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("record_view_dialog", null);
    }

    public static void logPodcastSelected(Context context, String code) {
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        FirebaseAnalytics.getInstance(context).logEvent("podcast_selected", bundle);
    }

    /**
     * The group is stored under the "code" key, the same key logPodcastSelected uses, so the two
     * events are told apart only by their names.
     */
    public static void logPodcastGroupSelected(Context context, String group) {
        Bundle bundle = new Bundle();
        bundle.putString("code", group);
        FirebaseAnalytics.getInstance(context).logEvent("podcast_group_selected", bundle);
    }

    /**
     * Same empty-keyword guard as logSearchStation; only the event name differs.
     */
    public static void logSearchPodcast(Context context, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("search_word", keyword);
        FirebaseAnalytics.getInstance(context).logEvent("search_podcast", bundle);
    }

    public static void logPodcastDownload(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("podcast_download", null);
    }

    public static void logPodcastDelete(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("podcast_delete", null);
    }

    public static void logPodcastNoStorageToDownload(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("podcast_no_storage_to_download", null);
    }

    public static void logRadioMainControl(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("radio_main_control", null);
    }

    public static void logRadioSecondaryControl(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("radio_secondary_control", null);
    }

    public static void logRadioPlayNext(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("radio_play_next", null);
    }

    public static void logRadioPlayPrevious(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("radio_play_previous", null);
    }

    public static void logPodcastMainControl(Context context) {
        FirebaseAnalytics.getInstance(context).logEvent("podcast_main_control", null);
    }



}
