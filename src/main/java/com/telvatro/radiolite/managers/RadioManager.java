/*
 * Holds the radio catalogue, made of stations grouped by language code, the categories for the
 * main screen and the extra languages, plus favorites and recent stations kept in preferences.
 * loadConfig picks the source. When PreferenceHelper reports the version unchanged, the catalogue
 * comes from a Gson JSON copy in preferences; otherwise it comes from the Firebase "radios" node,
 * and the parsed result is written back as that JSON copy. A copy lacking stations or categories
 * falls back to Firebase. Favorites and recents are stored as Selectable entries and turned back
 * into Station objects through the loaded map, so those lookups need a catalogue loaded first.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.RadioConfigDTO;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RadioManager {
    private static RadioManager instance;
    /**
     * Language code to list of Station; null until a load succeeds.
     */
    private Map stationsByLanguage;
    private List mainCategories;
    private List otherLanguages;
    private final Language mainLanguage = new Language(FirebaseUtil.COUNTRY, FirebaseUtil.COUNTRY);

    private RadioManager() {
    }

    public static RadioManager getInstance() {
        if (instance == null) {
            instance = new RadioManager();
        }
        return instance;
    }

    private void loadFromPreferences(Context context, LoadCallback callback) {
        String json = PreferenceHelper.getStringPref(context, "key_radio_config");
        // Nothing cached means the database is the only source.
        if (TextUtils.isEmpty(json)) {
            loadFromFirebase(context, callback);
            return;
        }
        Gson gson = new Gson();
        RadioConfigDTO obj = gson.fromJson(json, RadioConfigDTO.class);
        // Stations and categories are required from the cached copy; the other-languages list is
        // taken as it is.
        if (obj == null || obj.getStationByLanguage() == null || obj.getMainCategories() == null) {
            loadFromFirebase(context, callback);
        } else {
            stationsByLanguage = obj.getStationByLanguage();
            mainCategories = obj.getMainCategories();
            otherLanguages = obj.getOtherLanguages();
            if (callback != null) {
                callback.onLoaded();
            }
        }
    }

    private void loadFromFirebase(Context context, LoadCallback callback) {
        FirebaseDatabase.getInstance().getReference("radios").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Map radiosByLanguage = new HashMap();
                List
                        mainCategories = new ArrayList();
                List
                        otherLanguages = new ArrayList();

                for (DataSnapshot d : snapshot.getChildren()) {
                    String languageCode = d.getKey();
                    // The "configuration" child holds display categories and other languages;
                    // every other child key is a language code whose children are stations.
                    if ("configuration".equals(languageCode)) {
                        for (DataSnapshot d1 : d.getChildren()) {
                            if ("displayCategories".equals(d1.getKey())) {
                                for (DataSnapshot d2 : d1.getChildren()) {
                                    Category cat = d2.getValue(Category.class);
                                    if (cat == null) {
                                        continue;
                                    }
                                    mainCategories.add(cat);
                                }
                            } else if ("otherLanguages".equals(d1.getKey())) {
                                for (DataSnapshot d2 : d1.getChildren()) {
                                    Language lang = d2.getValue(Language.class);
                                    if (lang == null) {
                                        continue;
                                    }
                                    otherLanguages.add(lang);
                                }

                            }

                        }
                    } else {
                        List
                                radios = new ArrayList();
                        for (DataSnapshot d1 : d.getChildren()) {
                            Station item = d1.getValue(Station.class);
                            if (item == null) {
                                continue;
                            }
                            // The language key is stamped onto each station, so a favorite or
                            // recent saved from it can later find its list in stationsByLanguage
                            // by getLanguage.
                            item.setLanguage(languageCode);
                            radios.add(item);
                        }
                        // A language with no parseable stations is left out of the map.
                        if (!radios.isEmpty()) {
                            radiosByLanguage.put(languageCode, radios);
                        }
                    }
                }
                // No stations or no categories counts as empty, and the fields keep their previous
                // values.
                if (radiosByLanguage.isEmpty() || mainCategories.isEmpty()) {
                    if (callback != null) {
                        callback.onEmpty();
                    }
                } else {
                    stationsByLanguage = radiosByLanguage;

                    // RadioManager.this is needed because the local lists shadow the fields of the
                    // same names.
                    RadioManager.this.mainCategories = mainCategories;
                    RadioManager.this.otherLanguages = otherLanguages;
                    {
                        RadioConfigDTO radioConfigDTO = new RadioConfigDTO();
                        radioConfigDTO.setStationByLanguage(stationsByLanguage);
                        radioConfigDTO.setMainCategories(mainCategories);
                        radioConfigDTO.setOtherLanguages(otherLanguages);
                        Gson gson = new Gson();
                        String json = gson.toJson(radioConfigDTO);
                        // Saved under the same key that loadFromPreferences reads; apply writes in
                        // the background.
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit().putString("key_radio_config", json).apply();
                    }
                    if (callback != null) {
                        callback.onLoaded();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    public List getFavorites(Context context) {
        List list = PreferenceHelper.getSelectableList(context, "key_radios_favorites");
        if (list.isEmpty()) {
            return new ArrayList();
        }
        List itemList = new ArrayList();
        // Each stored entry is matched by code within its own language's list, and the first match
        // wins. The result follows the stored order.
        for (Selectable selectable : (List<Selectable>) list) {
            List stations = (List) stationsByLanguage.get(selectable.getLanguage());
            // A language gone from the catalogue drops its stations.
            if (stations == null) {
                continue;
            }
            for (Station station : (List<Station>) stations) {
                if (selectable.getCode().equals(station.getCode())) {
                    itemList.add(station);
                    break;
                }
            }
        }
        return itemList;
    }


    /**
     * Flattens every language's stations in the map's iteration order; the catalogue must be
     * loaded.
     */
    public List getAllStations() {
        List list = new ArrayList();
        for (Map.Entry entry : (Set<Map.Entry>) stationsByLanguage.entrySet()) {
            list.addAll((Collection) entry.getValue());
        }
        return list;
    }

    public List getMainCategories() {
        return mainCategories;
    }

    /**
     * The languages listed beside the main one, with their own stations; null when the cached
     * catalogue had none.
     */
    public List<Language> getOtherLanguages() {
        return otherLanguages;
    }

    /**
     * The language of the main catalogue, the "country" stations; always the same object. The
     * data gives it no display name, so its name stands for one.
     */
    public Language getMainLanguage() {
        return mainLanguage;
    }

    public Station getDefaultStation(Context context) {
        // Nothing loaded yet, so the JSON copy is tried synchronously. If that copy is empty, the
        // Firebase read it starts finishes later, and this call still returns null.
        if (stationsByLanguage == null) {
            loadFromPreferences(context, null);
        }
        if (stationsByLanguage == null) {
            return null;
        }
        List list = getRecentlySelected(context);
        if (list.isEmpty()) {
            return null;
        }
        // The most recently selected station that still exists in the catalogue.
        return (Station) list.get(0);
    }

    public Map getStationsByLanguage() {
        return stationsByLanguage;
    }

    public List getRecentlySelected(Context context) {
        List list = PreferenceHelper.getSelectableList(context, "key_radios_recently_selected");
        List
                itemList = new ArrayList();
        for (Selectable selectable : (List<Selectable>) list) {
            List stations = (List) stationsByLanguage.get(selectable.getLanguage());
            // A language gone from the catalogue drops its stations.
            if (stations == null) {
                continue;
            }
            for (Station station : (List<Station>) stations) {
                if (selectable.getCode().equals(station.getCode())) {
                    itemList.add(station);
                    break;
                }
            }
        }
        return itemList;
    }

    public boolean isFavorite(Context context, Station station) {
        List list = PreferenceHelper.getSelectableList(context, "key_radios_favorites");
        for (Selectable selectable : (List<Selectable>) list) {
            // Matching is by station code alone, whatever the language.
            if (station.getCode().equals(selectable.getCode())) {
                return true;
            }
        }
        return false;
    }

    public void loadConfig(Context context, final long version, final LoadCallback loadCallback) {
        if (PreferenceHelper.isVersionUnchanged(context, version, "key_radio_config_version")) {
            loadFromPreferences(context, loadCallback);
        } else {
            loadFromFirebase(context, loadCallback);
        }
    }

    public void setFavorite(Context context, Station station, boolean set) {
        List<Selectable> list = PreferenceHelper.getSelectableList(context, "key_radios_favorites");
        // Any entry with the same code is removed first, so a station appears at most once, and
        // set false only removes it.
        for (Selectable selectable : list) {
            if (station.getCode().equals(selectable.getCode())) {
                list.remove(selectable);
                // The loop stops right after remove, so the iterator is never advanced over the
                // changed list.
                break;
            }
        }
        if (set) {
            list.add(station);
        }
        PreferenceHelper.saveList(context, "key_radios_favorites", list);
    }

    public void addRecentlySelected(Context context, Station station) {
        List<Selectable> list = PreferenceHelper.getSelectableList(context, "key_radios_recently_selected");
        for (Selectable selectable : list) {
            if (station.getCode().equals(selectable.getCode())) {
                list.remove(selectable);
                break;
            }
        }
        // Example: recents [A, B, C] and B selected gives [B, A, C]; a new station D gives [D, A,
        // B, C].
        list.add(0, station);
        // Once a 16th entry is added, the oldest one at the end is cut, keeping 15.
        if (list.size() > 15) {
            list = list.subList(0, 15);
        }
        PreferenceHelper.saveList(context, "key_radios_recently_selected", list);
    }

    public void saveFavorites(Context context, List favorites) {
        PreferenceHelper.saveFavorites(context, favorites);
    }
}
