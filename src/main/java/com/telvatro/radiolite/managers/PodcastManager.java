/*
 * Holds the podcast catalogue: heads grouped by language key, display categories, other languages
 * and recently added head codes, plus each head's episode list. refreshConfig chooses between
 * loadConfig, which reads JSON stored under "key_podcast_config", and fetchConfig, which reads the
 * Firebase "podcasts" node; it then empties the episode cache. loadContent looks for episodes
 * first in the in-memory contentCache, then in a version-checked JSON store under
 * "key_podcast_dto", and finally fetches "podcastContent/<code>" and caches the result in both
 * places. Next/previous navigation works only on lists already in contentCache. Resume positions
 * are kept as a JSON map from podcast code to seconds.
 */
package com.telvatro.radiolite.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telvatro.radiolite.models.Category;
import com.telvatro.radiolite.models.Language;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastConfigDTO;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.PodcastsDTO;
import com.telvatro.radiolite.util.FirebaseUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PodcastManager {

    private static PodcastManager instance;

    public static PodcastManager getInstance() {
        if(instance == null) {
            instance = new PodcastManager();
        }
        return instance;
    }

    /**
     * These catalogue fields stay null until loadConfig or a successful fetchConfig assigns them;
     * the getters that read podcastsByLanguage need that to have happened first.
     */
    private List categories;
    private List otherLanguages;
    private Map podcastsByLanguage;
    private List recentAddedPodcasts;
    /**
     * Maps a head code to its list of Podcast episodes; emptied on every refreshConfig.
     */
    private Map contentCache = new HashMap();
    private PodcastHead podcastHead;

    private List getCachedContent(Context context, PodcastHead podcastHead, String podcastHeadCode) {
        if(contentCache.containsKey(podcastHeadCode)) {
            return (List) contentCache.get(podcastHeadCode);
        }

        // A content version of 0 or less means cacheContent never persisted this head, so there is
        // nothing to read back.
        if(podcastHead.getContentVersion() <= 0) {
            return null;
        }

        List podcasts = loadContentFromPrefs(context, podcastHead, podcastHeadCode);
        // Only non-empty stored lists are memoized; null sends loadContent to the network.
        if(podcasts != null && !podcasts.isEmpty()) {
            contentCache.put(podcastHeadCode, podcasts);
            return podcasts;
        }

        return null;
    }

    private List loadContentFromPrefs(Context context, PodcastHead podcastHead, String podcastHeadCode) {
        String json = PreferenceHelper.getStringPref(context, "key_podcast_dto");
        if(TextUtils.isEmpty(json)) {
            return null;
        }

        PodcastsDTO podcastsDTO = new Gson().fromJson(json, PodcastsDTO.class);
        // The stored record holds two maps keyed by head code: the episode lists and the content
        // version they were saved with.
        Map<String, Integer> map = podcastsDTO.getPodcastHeadVersionMap();
        if(map == null || map.isEmpty() || !map.containsKey(podcastHeadCode)) {
            return null;
        }

        int contentVersion = podcastHead.getContentVersion();
        // A version mismatch drops both entries and rewrites the JSON, so old episodes are never
        // served. Example: stored 3, head now 4, so the entries are removed and null is returned.
        if(contentVersion != map.get(podcastHeadCode)) {
            // invalidate the cache
            podcastsDTO.getPodcastMap().remove(podcastHeadCode);
            podcastsDTO.getPodcastHeadVersionMap().remove(podcastHeadCode);
            json = new Gson().toJson(podcastsDTO);
            PreferenceHelper.putStringPref(context, "key_podcast_dto", json);
            return null;
        }
        return (List) podcastsDTO.getPodcastMap().get(podcastHeadCode);
    }

    private void loadConfig(Context context, LoadCallback callback) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("key_podcast_config", "");
        if(TextUtils.isEmpty(json)) {
            fetchConfig(context, callback);
            return;
        }

        PodcastConfigDTO config = new Gson().fromJson(json, PodcastConfigDTO.class);
        // Heads by language and categories are required; otherLanguages and recentAddedPodcasts
        // may come back null from the stored copy.
        if(config == null || config.getPodcastsByLanguage() == null || config.getCategories() == null) {
            fetchConfig(context, callback);
            return;
        }

        podcastsByLanguage = config.getPodcastsByLanguage();
        categories = config.getCategories();
        otherLanguages = config.getOtherLanguages();
        recentAddedPodcasts = config.getRecentAddedPodcasts();

        // Callbacks are optional throughout this class; null means the caller wants no
        // notification.
        if(callback != null) {
            callback.onLoaded();
        }
    }

    private void fetchConfig(Context context, LoadCallback callback) {
        FirebaseDatabase.getInstance().getReference("podcasts").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                if(callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Results are built in locals and copied to the fields only on success, so an
                // empty fetch leaves the previous catalogue in place.
                Map podcastsByLanguage = new HashMap();
                List categories = new ArrayList();
                List otherLanguages = new ArrayList();
                List recentAddedPodcasts = new ArrayList();

                for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String key = snapshot.getKey();

                    if("configuration".equals(key)) {
                        for(DataSnapshot configSnapshot : snapshot.getChildren()) {
                            // Under "configuration", only the displayCategories and otherLanguages
                            // children are read; any other child is ignored.
                            if("displayCategories".equals(configSnapshot.getKey())) {
                                for(DataSnapshot category : configSnapshot.getChildren()) {
                                    Category c = category.getValue(Category.class);
                                    if(c == null) {
                                        continue;
                                    }
                                    categories.add(c);
                                }
                            } else if("otherLanguages".equals(configSnapshot.getKey())) {
                                for(DataSnapshot language : configSnapshot.getChildren()) {
                                    Language lang = language.getValue(Language.class);
                                    if(lang == null) {
                                        continue;
                                    }
                                    otherLanguages.add(lang);
                                }
                            }
                        }
                    } else if("recentAddedPodcasts".equals(key)) {
                        for(DataSnapshot podcastCode : snapshot.getChildren()) {
                            String pCode = podcastCode.getValue(String.class);
                            // Null or empty codes are skipped rather than kept as blank entries.
                            if(TextUtils.isEmpty(pCode)) {
                                continue;
                            }
                            recentAddedPodcasts.add(pCode);
                        }
                    } else {
                        // any other child is a language holding its podcast heads
                        List podcastList = new ArrayList();
                        for(DataSnapshot branchSnapshot : snapshot.getChildren()) {
                            PodcastHead podcastHead = branchSnapshot.getValue(PodcastHead.class);
                            if(podcastHead == null) {
                                continue;
                            }
                            // The language is not stored on the head itself; it comes from the
                            // parent node's key.
                            podcastHead.setLanguage(key);
                            podcastList.add(podcastHead);
                        }

                        // A language whose children all fail to parse is left out of the map
                        // entirely.
                        if(!podcastList.isEmpty()) {
                            podcastsByLanguage.put(key, podcastList);
                        }
                    }
                }

                // With no heads or no categories the result is reported as empty, and nothing is
                // assigned or saved.
                if(podcastsByLanguage.isEmpty() || categories.isEmpty()) {
                    if(callback != null) {
                        callback.onEmpty();
                    }
                    return;
                }

                PodcastManager.this.podcastsByLanguage = podcastsByLanguage;
                PodcastManager.this.categories = categories;
                PodcastManager.this.otherLanguages = otherLanguages;
                PodcastManager.this.recentAddedPodcasts = recentAddedPodcasts;

                saveConfig(context);
                if(callback != null) {
                    callback.onLoaded();
                }
            }

            // These unqualified names resolve to the manager's fields, which onDataChange assigns
            // just before calling this, so the new catalogue is what gets saved.
            private void saveConfig(Context context) {
                PodcastConfigDTO podcastConfigDTO = new PodcastConfigDTO();
                podcastConfigDTO.setPodcastsByLanguage(podcastsByLanguage);
                podcastConfigDTO.setCategories(categories);
                podcastConfigDTO.setOtherLanguages(otherLanguages);
                podcastConfigDTO.setRecentAddedPodcasts(recentAddedPodcasts);
                String json = new Gson().toJson(podcastConfigDTO);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                prefs.edit().putString("key_podcast_config", json).apply();
            }
        });
    }

    private void cacheContent(Context context, PodcastHead podcastHead, List podcasts, String podcastHeadCode) {
        // Always cached in memory, even when the version rules out storing it in preferences.
        contentCache.put(podcastHeadCode, podcasts);

        if(podcastHead.getContentVersion() <= 0) {
            return;
        }

        String json = PreferenceHelper.getStringPref(context, "key_podcast_dto");
        PodcastsDTO podcastsDTO;
        if(TextUtils.isEmpty(json)) {
            podcastsDTO = new PodcastsDTO();
        } else {
            podcastsDTO = new Gson().fromJson(json, PodcastsDTO.class);
        }

        // A new record, or one stored without these maps, gets empty maps so the puts below cannot
        // fail.
        if(podcastsDTO.getPodcastMap() == null) {
            podcastsDTO.setPodcastMap(new HashMap());
        }

        if(podcastsDTO.getPodcastHeadVersionMap() == null) {
            podcastsDTO.setPodcastHeadVersionMap(new HashMap());
        }

        // The version is recorded next to the episodes so that loadContentFromPrefs can detect
        // stale content later.
        podcastsDTO.getPodcastHeadVersionMap().put(podcastHeadCode, podcastHead.getContentVersion());
        podcastsDTO.getPodcastMap().put(podcastHeadCode, podcasts);

        json = new Gson().toJson(podcastsDTO);
        PreferenceHelper.putStringPref(context, "key_podcast_dto", json);
    }

    public void setPodcastHead(PodcastHead podcastHead) {
        this.podcastHead = podcastHead;
    }

    public List getAllPodcasts() {
        List podcastList = new ArrayList();

        // Order follows the map's iteration order, and the method needs podcastsByLanguage to be
        // loaded.
        for (Map.Entry entry : (Set<Map.Entry>) podcastsByLanguage.entrySet()) {
            List podcasts = (List) entry.getValue();
            podcastList.addAll(podcasts);
        }

        return podcastList;
    }

    public List getCountryPodcasts() {
        // "country" is looked up like a language key; null when the catalogue has no such entry.
        return (List) podcastsByLanguage.get("country");
    }

    /**
     * The heads under the "air" node, one list for every AIR language; null when there is none.
     */
    public List<PodcastHead> getAirPodcasts() {
        return (List) podcastsByLanguage.get(FirebaseUtil.PODCAST_AIR);
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Language> getOtherLanguages() {
        return otherLanguages;
    }

    /**
     * The language's heads whose codes are in the recently added list, in that list's order;
     * empty when there are none.
     */
    public List<PodcastHead> getRecentlyAddedPodcasts(Language language) {
        List<PodcastHead> podcastList = new ArrayList<>();
        // The language's name is the map key that fetchConfig used when grouping the heads.
        List<PodcastHead> heads = (List) podcastsByLanguage.get(language.getName());
        if(heads == null || recentAddedPodcasts == null) {
            return podcastList;
        }
        // A code listed twice in the recent list adds its head twice.
        for(Object code : recentAddedPodcasts) {
            for(PodcastHead head : heads) {
                if(head.getCode().equals(code)) {
                    podcastList.add(head);
                }
            }
        }
        return podcastList;
    }

    /**
     * The language's heads whose type is the category's name; empty when there are none.
     */
    public List<PodcastHead> getLanguagePodcastsByCategory(Language language, Category category) {
        List<PodcastHead> podcastList = new ArrayList<>();
        List<PodcastHead> heads = (List) podcastsByLanguage.get(language.getName());
        if(heads == null) {
            return podcastList;
        }
        for(PodcastHead head : heads) {
            if(category.getName().equals(head.getType())) {
                podcastList.add(head);
            }
        }
        return podcastList;
    }

    public Podcast getNextPodcast(Podcast currentPodcast) {
        if(contentCache == null || contentCache.isEmpty()) {
            return null;
        }

        // Only episodes already in memory are searched; the preference store is not consulted
        // here.
        List podcasts = (List) contentCache.get(currentPodcast.getPodcastHeadCode());
        if(podcasts == null || podcasts.isEmpty()) {
            return null;
        }

        // indexOf relies on Podcast.equals. Example: with 5 episodes, index 2 returns the one at
        // 3, while index 4 (the last) or -1 (not found) returns null.
        int index = podcasts.indexOf(currentPodcast);
        if(index >= 0 && index < podcasts.size() - 1) {
            return (Podcast) podcasts.get(index + 1);
        }

        return null;
    }

    /**
     * Reads memory only; it returns null until loadContent has cached this code.
     */
    public List getCachedPodcasts(PodcastHead podcastHead, String podcastHeadCode) {
        return (List) contentCache.get(podcastHeadCode);
    }

    Map getPodcastsByLanguage() {
        return podcastsByLanguage;
    }

    public Podcast getPreviousPodcast(Podcast currentPodcast) {
        if(contentCache == null || contentCache.isEmpty()) {
            return null;
        }

        List podcasts = (List) contentCache.get(currentPodcast.getPodcastHeadCode());
        if(podcasts == null || podcasts.isEmpty()) {
            return null;
        }

        int index = podcasts.indexOf(currentPodcast);
        // Index 0 (first episode) and -1 (not found) both give null.
        return index > 0 ? (Podcast) podcasts.get(index - 1) : null;
    }

    public int getResumePosition(Context context, Podcast podcast) {
        String json = PreferenceHelper.getStringPref(context, "key_podcast_position");
        if(TextUtils.isEmpty(json)) {
            return 0;
        }

        // Gson needs the TypeToken to produce Integer values in a String-keyed map.
        Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
        Map map = new Gson().fromJson(json, type);
        if(map == null || map.isEmpty() || !map.containsKey(podcast.getCode())) {
            return 0;
        }

        Integer resumePosition = (Integer) map.get(podcast.getCode());
        // Besides returning the position, this stores it on the podcast itself.
        podcast.setResumePositionInSec(resumePosition);
        return podcast.getResumePositionInSec();
    }

    public PodcastHead getPodcastHead() {
        return podcastHead;
    }

    /**
     * onLoaded carries no data; callers read the episodes afterwards through getCachedPodcasts,
     * which works because the cache is filled before onLoaded.
     */
    public void loadContent(Context context, PodcastHead podcastHead, String podcastHeadCode, LoadCallback callback) {
        List podcasts = getCachedContent(context, podcastHead, podcastHeadCode);
        if(podcasts != null) {
            if(callback != null) {
                callback.onLoaded();
            }
            return;
        }

        FirebaseDatabase.getInstance().getReference("podcastContent/" + podcastHeadCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
                if(callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List podcasts = new ArrayList();
                for(DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Podcast podcast = snapshot.getValue(Podcast.class);
                    if(podcast == null) {
                        continue;
                    }
                    // Each episode takes its name, head code, cache flag and download flag from
                    // the head, and uses the head's image when it has none of its own.
                    podcast.setName(podcastHead.getName());
                    podcast.setPodcastHeadCode(podcastHeadCode);
                    podcast.setDisableCache(podcastHead.getDisableCache());
                    podcast.setDownloadNotSupport(podcastHead.getDownloadNotSupport());
                    if(TextUtils.isEmpty(podcast.getImageURL())) {
                        podcast.setImageURL(podcastHead.getImageURL());
                    }
                    podcasts.add(podcast);
                }

                // An empty result is not cached, so the next call fetches again.
                if(podcasts.isEmpty()) {
                    if(callback != null) {
                        callback.onEmpty();
                    }
                    return;
                }

                cacheContent(context, podcastHead, podcasts, podcastHeadCode);

                if(callback != null) {
                    callback.onLoaded();
                }
            }
        });
    }

    /**
     * isVersionUnchanged is true when the stored version equals the given one. Same version uses
     * stored config; any other version refetches.
     */
    public void refreshConfig(Context context, long version, LoadCallback callback) {
        if(PreferenceHelper.isVersionUnchanged(context, version, "key_podcast_config_version")) {
            loadConfig(context, callback);
        } else {
            fetchConfig(context, callback);
        }

        // The cache is cleared after loadConfig has already called onLoaded, but before an
        // asynchronous fetchConfig completes.
        contentCache.clear();
    }

    public void saveResumePosition(Context context, Podcast podcast) {
        Map map = null;
        String json = PreferenceHelper.getStringPref(context, "key_podcast_position");
        if(!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
            map = new Gson().fromJson(json, type);
        }

        if(map == null) {
            map = new HashMap();
        } else if(map.size() > 10) { // trim the stored positions to 10 before adding the current one
            List keyList = new ArrayList(map.keySet());
            for(int i = 10; i < keyList.size(); i++) {
                map.remove(keyList.get(i));
            }
        }

        map.put(podcast.getCode(), podcast.getResumePositionInSec());
        json = new Gson().toJson(map);
        PreferenceHelper.putStringPref(context, "key_podcast_position", json);
    }
}
