/*
 * Static helpers over the default SharedPreferences used by the managers. Getters fall back to "",
 * false or 0, and list getters fall back to an empty list, when a key is absent. Lists and objects
 * are stored as Gson JSON strings. Every write uses apply, so the value is visible in memory at
 * once and saved to disk later. isVersionUnchanged is the shared check that AdsManager and
 * PodcastManager use to choose stored data over a fresh fetch.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Selectable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceHelper {

    public static long getAppOpenCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 before the first incrementAppOpenCount call.
        return prefs.getLong("key_app_open_count", 0);
    }

    public static boolean getBooleanPref(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, false);
    }

    public static List getSelectableList(Context context, String key) {
        String json = getStringPref(context, key);
        if(TextUtils.isEmpty(json)) {
            // A missing key yields a new empty list rather than null; stored JSON is always parsed
            // as a Selectable list, whatever the key.
            return new ArrayList();
        }

        Type type = new TypeToken<ArrayList<Selectable>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    public static Category getSelectedCategory(Context context) {
        // Holds a Category as JSON; the method returns null when nothing has been stored.
        String json = getStringPref(context, "STATE_SELECTED");
        if(!TextUtils.isEmpty(json)) {
            return new Gson().fromJson(json, Category.class);
        }

        return null;
    }

    public static String getStringPref(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The "" default is why callers test the result with TextUtils.isEmpty instead of checking
        // for null.
        return prefs.getString(key, "");
    }

    // true when the stored version equals the given one; otherwise the given version is stored
    public static boolean isVersionUnchanged(Context context, long version, String key) {
        if (version <= 0) {
            return false; // a missing version never matches the stored one
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored default of 0 can never match, because non-positive versions have already
        // returned false.
        if(version == prefs.getLong(key, 0)) {
            return true;
        }

        // The new version is stored before any fetch runs. Example: stored 5, given 6 → 6 is
        // written and false returned, and a later call with 6 returns true even if the fetch it
        // triggered failed.
        prefs.edit().putLong(key, version).apply();
        return false;
    }

    public static void saveFavorites(Context context, List stations) {
        String json = new Gson().toJson(stations);
        putStringPref(context, "key_radios_favorites", json);
    }

    public static void saveList(Context context, String key, List list) {
        String json = new Gson().toJson(list);
        putStringPref(context, key, json);
    }

    public static void incrementAppOpenCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long count = prefs.getLong("key_app_open_count", 0);
        // The prefix increment writes the old count plus one, so the first call stores 1.
        prefs.edit().putLong("key_app_open_count", ++count).apply();
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(key, value).apply();
    }
}
