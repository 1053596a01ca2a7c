/*
 * Keeps the ads configuration (an AdsKey) in memory and tracks a one-hour rewarded-ad window.
 * refreshAdsConfig is the entry point. If the stored version matches, loadAdsConfig reads the JSON
 * copy from default shared preferences and falls back to fetchAdsConfig when that copy is missing
 * or invalid. Otherwise it goes straight to fetchAdsConfig, which reads the "adMob" node once from
 * Firebase Realtime Database. markRewardedAd stores the current time under "key_rewarded_ad".
 * getRewardedTimeLeft and isRewardedActive read that time and clear it once the hour has passed.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telvatro.radiolite.models.AdsKey;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AdsManager {

    private static AdsManager instance;

    public static AdsManager getInstance() {
        if(instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Null until a load or fetch succeeds, so getAdsKey returns null before the first onLoaded.
     */
    private AdsKey adsKey;

    private void loadAdsConfig(Context context, LoadCallback callback) {
        // getStringPref returns "" when the key is absent, so this one check covers a missing
        // copy.
        String json = PreferenceHelper.getStringPref(context, "key_admob_config");
        if(TextUtils.isEmpty(json)) {
            fetchAdsConfig(context, callback);
            return;
        }

        adsKey = new Gson().fromJson(json, AdsKey.class);
        // A stored copy that fails isValid is not reported as loaded; the fetch decides between
        // onLoaded, onEmpty and onError.
        if(adsKey == null || !adsKey.isValid()) {
            fetchAdsConfig(context, callback);
            return;
        }

        callback.onLoaded();
    }

    private void fetchAdsConfig(Context context, LoadCallback callback) {
        // The single-value listener reads the node once and then detaches; the callback runs
        // later, asynchronously.
        FirebaseDatabase.getInstance().getReference("adMob").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                callback.onError();
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AdsKey adsKey = dataSnapshot.getValue(AdsKey.class);
                if(adsKey == null || !adsKey.isValid()) {
                    callback.onEmpty();
                    return;
                }

                // The field is set before onLoaded so that code calling getAdsKey inside the
                // callback sees the new key.
                AdsManager.this.adsKey = adsKey;
                saveAdsKey(context, adsKey);

                callback.onLoaded();
            }

            private void saveAdsKey(Context context, AdsKey adsKey) {
                String json = new Gson().toJson(adsKey);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Written under the same key that loadAdsConfig reads, so a later call with an
                // unchanged version stays local.
                prefs.edit().putString("key_admob_config", json).apply();
            }
        });
    }

    public AdsKey getAdsKey() {
        return adsKey;
    }

    public String getRewardedTimeLeft(Context context) {
        long timeLeft = 0L;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String timestamp = prefs.getString("key_rewarded_ad", "");
        if(TextUtils.isEmpty(timestamp)) {
            return "";
        }

        Calendar windowEnd = new GregorianCalendar();
        // The value is expected to be the millisecond string from markRewardedAd; other text makes
        // parseLong throw NumberFormatException.
        windowEnd.setTimeInMillis(Long.parseLong(timestamp));
        windowEnd.add(Calendar.HOUR, 1);

        Calendar now = new GregorianCalendar();
        // At or after the end of the window, the timestamp is cleared so later calls return early.
        if(!now.before(windowEnd)) {
            prefs.edit().putString("key_rewarded_ad", "").apply();
            return "";
        }

        now = Calendar.getInstance();
        long diff = windowEnd.getTimeInMillis() - now.getTimeInMillis();
        // The minutes left are rounded up by adding one. Example: diff 1,530,000 ms (25.5 minutes)
        // gives 1,530,000 / 60,000 = 25, plus 1, so "26".
        timeLeft = ((diff % (1000 * 60 * 60)) / (1000 * 60)) + 1;
        return String.valueOf(timeLeft);
    }

    public boolean isRewardedActive(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String timestamp = prefs.getString("key_rewarded_ad", "");
        if(TextUtils.isEmpty(timestamp)) {
            return false;
        }

        Calendar windowEnd = new GregorianCalendar();
        windowEnd.setTimeInMillis(Long.parseLong(timestamp));
        windowEnd.add(Calendar.HOUR, 1);

        Calendar now = new GregorianCalendar();
        // Uses the same one-hour window as getRewardedTimeLeft, and clears an expired timestamp
        // the same way.
        boolean active = now.before(windowEnd);
        if(!active) {
            prefs.edit().putString("key_rewarded_ad", "").apply();
        }
        return active;
    }

    public void refreshAdsConfig(Context context, long adsVersion, LoadCallback callback) {
        // isVersionUnchanged stores a new version when it differs, so the next call with that
        // version takes the local path.
        if(PreferenceHelper.isVersionUnchanged(context, adsVersion, "key_admob_config_version")) {
            loadAdsConfig(context, callback);
        } else {
            fetchAdsConfig(context, callback);
        }
    }

    public void markRewardedAd(Context context) {
        // Each call restarts the window: it ends one hour after this moment.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_rewarded_ad", String.valueOf(System.currentTimeMillis()))
                .apply();
    }
}
