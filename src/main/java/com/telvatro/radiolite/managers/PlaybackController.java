/*
 * Holds the app-wide playback state as a lazily created singleton: the current Playable, an
 * interrupted flag, and rate-us and prompt timing state. getNextStation and getPreviousStation
 * step through a station list with wrap-around. They use favorites when next mode is on and there
 * are at least two favorites; otherwise they use the selected category's stations, falling back to
 * all stations. Ad frequency, the next-dialog flag and rate-us progress live in the default
 * SharedPreferences. saveRateUsStatus and migrateRatingPrefs write the status string that
 * getRateUsState reads back.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.models.Station;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

public class PlaybackController {

    /**
     * Created on the first getInstance call; every caller shares the fields below for the life of
     * the process.
     */
    private static PlaybackController instance;

    /**
     * Stays null until getPlayable adopts the default station or a setter assigns it; podcasts and
     * records are Playables too, so navigation checks for Station.
     */
    private Playable playable;
    private boolean interrupted;
    /**
     * Set by the first getRateUsState call and cleared only by migrateRatingPrefs, so at most one
     * rate-us evaluation runs between migrate calls.
     */
    private boolean rateInProgress;
    /**
     * Zero until resetPromptTimer runs; isTimeToPrompt treats zero or less as due at once.
     */
    private long lastPromptTime;

    private PlaybackController() {
    }

    public static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    private Station nextInAllStations(Context context) {
        Playable playable = getPlayable(context);
        Map<String, List<Station>> stationsByLanguage = RadioManager.getInstance().getStationsByLanguage();
        // The language map only serves as a check that station data has loaded; without it the
        // method returns null.
        if (stationsByLanguage != null && !stationsByLanguage.isEmpty()) {
            List<Station> list = new ArrayList<>();
            boolean isStation = playable instanceof Station;
            // The category list is tried only while a station is playing; a podcast or record
            // starts from the full station list.
            if (isStation) {
                fillFromCategory(context, list);
            }
            if (list.isEmpty()) {
                list.addAll(RadioManager.getInstance().getAllStations());
            }

            // A playable not found in the list counts as index 0, so next returns the second
            // entry.
            int index = 0;
            if (isStation) {
                index = list.indexOf(playable);
                if (index < 0) {
                    index = 0;
                }
            }

            // Wrap-around: with 3 stations and the current one at index 2, the first station is
            // returned.
            if (index == list.size() - 1) {
                return list.get(0);
            }

            return list.get(index + 1);
        }
        return null;
    }

    private Station previousInAllStations(Context context) {
        Playable playable = getPlayable(context);
        Map<String, List<Station>> stationsByLanguage = RadioManager.getInstance().getStationsByLanguage();
        if (stationsByLanguage != null && !stationsByLanguage.isEmpty()) {
            List<Station> list = new ArrayList<>();
            boolean isStation = playable instanceof Station;
            if (isStation) {
                fillFromCategory(context, list);
            }
            if (list.isEmpty()) {
                list.addAll(RadioManager.getInstance().getAllStations());
            }

            int index = 0;
            if (isStation) {
                index = list.indexOf(playable);
                if (index < 0) {
                    index = 0;
                }
            }

            // At index 0 the index becomes the list size, so the last entry is returned; with 3
            // stations that is index 2.
            if (index == 0) {
                index = list.size();
            }

            return list.get(index - 1);
        }
        return null;
    }

    /**
     * Adds nothing when no category is selected or its name is empty, which makes callers fall
     * back to all stations.
     */
    private void fillFromCategory(Context context, List<Station> list) {
        Category category = PreferenceHelper.getSelectedCategory(context);
        if (category != null && !TextUtils.isEmpty(category.getName())) {
            list.addAll(StationFilter.filterByCategory(category));
        }
    }

    /**
     * Raises the counter that shouldShowAd reads, bringing the next ad one step closer; a missing
     * counter reads as 1 and is stored as 2.
     */
    public void incrementAdCount(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int count = preferences.getInt("preference_key_ad_count", 1);
        preferences.edit().putInt("preference_key_ad_count", ++count).apply();
    }

    /**
     * Returns true only while the flag is unset, and stores it at once, so each later call returns
     * false.
     */
    public boolean consumeNextDialogFlag(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean consumed = !preferences.getBoolean("key_next_dialog_pref_value", false);
        if (consumed) {
            preferences.edit().putBoolean("key_next_dialog_pref_value", true).apply();
        }
        return consumed;
    }

    public Station getNextStation(Context context) {
        Playable playable = getPlayable(context);
        if (isNextModeEnabled(context)) {
            List<Station> list = RadioManager.getInstance().getFavorites(context);
            if (list.size() <= 1) {
                return nextInAllStations(context);
            }

            int index = 0;
            if (playable instanceof Station) {
                index = list.indexOf(playable);
                if (index < 0) {
                    index = 0;
                }
            }
            if (index == list.size() - 1) {
                return list.get(0);
            }
            return list.get(index + 1);
        }
        return nextInAllStations(context);
    }

    /**
     * First read with nothing selected adopts the default station, giving the navigation methods a
     * reference point.
     */
    public Playable getPlayable(Context context) {
        if (playable == null) {
            playable = RadioManager.getInstance().getDefaultStation(context);
        }
        return playable;
    }

    public Station getPreviousStation(Context context) {
        Playable playable = getPlayable(context);
        if (isNextModeEnabled(context)) {
            List<Station> list = RadioManager.getInstance().getFavorites(context);
            if (list.size() <= 1) {
                return previousInAllStations(context);
            }

            int index = 0;
            if (playable instanceof Station) {
                index = list.indexOf(playable);
                if (index < 0) {
                    index = 0;
                }
            }
            if (index == 0) {
                return list.get(list.size() - 1);
            }
            return list.get(index - 1);
        }
        return previousInAllStations(context);
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * True only once station lists, podcast lists and ad keys are all non-null.
     */
    public boolean isReadyToPlay() {
        return (RadioManager.getInstance().getStationsByLanguage() != null) &&
                (PodcastManager.getInstance().getPodcastsByLanguage() != null) &&
                (AdsManager.getInstance().getAdsKey() != null);
    }

    /**
     * Reads the field directly, so it is false before anything is selected, unlike getPlayable.
     */
    public boolean isPlayingPodcast() {
        return playable instanceof Podcast;
    }

    public boolean isPlayingRecord() {
        return playable instanceof RadioRecord;
    }

    public boolean isNextModeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_next_pref_value", false);
    }

    /**
     * The first call returns true without starting the timer. Within 30 minutes of the last reset
     * it restarts the timer and returns false, so each early call pushes the next prompt out
     * again. After that it clears rewarded-ad state and returns true, leaving the timer unchanged.
     */
    public boolean isTimeToPrompt() {
        if (lastPromptTime <= 0) {
            return true;
        }

        // 30 minutes
        boolean time = System.currentTimeMillis() - lastPromptTime >= 1800000L;
        if (!time) {
            resetPromptTimer();
        } else {
            RewardedAdManager.INSTANCE.resetState();
        }
        return time;
    }

    public RateUsState getRateUsState(Context context) {
        if (rateInProgress) {
            return RateUsState.RATE_NO;
        }
        // Set before any check, so later calls return RATE_NO until migrateRatingPrefs clears it,
        // even when this call returns early.
        rateInProgress = true;
        long appOpenCount = PreferenceHelper.getAppOpenCount(context);
        if (appOpenCount < 7L) {
            return RateUsState.RATE_NO;
        }

        if (!SettingsManager.getInstance().getSettings().isShowRateUs()) {
            return RateUsState.RATE_NO;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String status = prefs.getString("preference_rate_us", "");
        if ("DONE".equals(status) || "NO".equals(status)) {
            return RateUsState.RATE_NO;
        }
        boolean isNew = true;
        // chance is the share of draws that give RATE_NO: 0.6 for a new user means a 40% prompt
        // rate, 0.9 after RESET_DONE 10%, and 0.75 after RESET_NO 25%.
        double chance = 0.6;
        if ("RESET_DONE".equals(status)) {
            chance = 0.9;
            isNew = false;
        } else if ("RESET_NO".equals(status)) {
            chance = 0.75;
            isNew = false;
        } else if (!TextUtils.isEmpty(status)) {
            // Any other stored value is the time the user chose "later", optionally tagged RESET_LATER
            boolean isReset = false;
            if (status.contains("RESET_LATER")) {
                status = status.replace("RESET_LATER", "");
                isReset = true;
            }

            Calendar prevCalendar = new GregorianCalendar();
            // The remainder must be the millisecond timestamp written by saveRateUsStatus.
            prevCalendar.setTimeInMillis(Long.parseLong(status));

            // A stored time T is due once now is after T plus 3 days, or 6 days when tagged; this
            // branch skips the random draw.
            int daysOffset = isReset ? 6 : 3;
            prevCalendar.add(Calendar.DAY_OF_MONTH, daysOffset);

            Calendar current = new GregorianCalendar();
            boolean timeIsUp = current.after(prevCalendar);

            if (timeIsUp) {
                return isReset ? RateUsState.RATE_AGAIN : RateUsState.RATE_NEW;
            } else {
                return RateUsState.RATE_NO;
            }
        }

        boolean result = false;
        // Math.random() lies in [0, 1), so the prompt shows only when the draw exceeds chance.
        if (Math.random() > chance) {
            result = true;
        }
        if (!result) {
            return RateUsState.RATE_NO;
        }

        return isNew ? RateUsState.RATE_NEW : RateUsState.RATE_AGAIN;
    }

    /**
     * The counter cycles from 1 to maxAdCount. With maxAdCount 3, successive calls read 1, 2 and
     * 3, and only the third returns true and resets to 1. A maxAdCount of 1 or less makes every
     * call true.
     */
    public boolean shouldShowAd(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int count = preferences.getInt("preference_key_ad_count", 1);

        int maxAdCount = SettingsManager.getInstance().getSettings().getAdCount();
        SharedPreferences.Editor editor = preferences.edit();
        if (count >= maxAdCount) {
            editor.putInt("preference_key_ad_count", 1).apply();
            return true;
        } else {
            editor.putInt("preference_key_ad_count", count + 1).apply();
        }
        return false;
    }

    /**
     * LATER and RESET_LATER become the current time in milliseconds, the latter with the
     * RESET_LATER suffix that getRateUsState strips; other statuses such as DONE or NO are stored
     * unchanged.
     */
    public void saveRateUsStatus(Context context, String status) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if ("LATER".equals(status)) {
            status = String.valueOf(System.currentTimeMillis());
        } else if ("RESET_LATER".equals(status)) {
            status = String.valueOf(System.currentTimeMillis()) + "RESET_LATER";
        }

        prefs.edit().putString("preference_rate_us", status).apply();
    }

    /**
     * Clears rateInProgress so a new evaluation can run; once the stored version is 2.3, each call
     * only counts an app open.
     */
    public void migrateRatingPrefs(Context context) {
        rateInProgress = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String version = prefs.getString("key_app_rating_version", "");
        if ("2.3".equals(version)) {
            PreferenceHelper.incrementAppOpenCount(context);
            return;
        }

        String status = prefs.getString("preference_rate_us", "");

        String newStatus = null;
        if ("DONE".equals(status)) {
            newStatus = "RESET_DONE";
        } else if ("NO".equals(status)) {
            newStatus = "RESET_NO";
        }

        // For any status other than DONE or NO, newStatus stays null, and putString with null
        // removes the key, which discards pending LATER times.
        prefs.edit().putString("preference_rate_us", newStatus).apply();

        prefs.edit().putString("key_app_rating_version", "2.3").apply();
        // Restarts the open count so the 7-open threshold in getRateUsState applies again.
        prefs.edit().putLong("key_app_open_count", 1L).apply();
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public void setNextModeEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_next_pref_value", enabled).apply();
    }

    /**
     * Re-selecting the same reference does nothing, so the current station is not added to recents
     * twice; setPlayable assigns without recording recents.
     */
    public void selectPlayable(Context context, Playable playable) {
        if (this.playable == playable) {
            return;
        }
        this.playable = playable;
        if (this.playable instanceof Station) {
            RadioManager.getInstance().addRecentlySelected(context, (Station) this.playable);
        }
    }

    public void setPlayable(Playable playable) {
        this.playable = playable;
    }

    public void resetPromptTimer() {
        lastPromptTime = System.currentTimeMillis();
    }

    public enum RateUsState {RATE_NO, RATE_NEW, RATE_AGAIN}

}
