/*
 * Holds the podcast catalogue as one object that a JSON mapper can write and read whole. It
 * contains the podcast heads grouped by a language key, the categories, the other languages
 * offered and a list of strings for recently added podcasts. Each getter returns the stored
 * reference itself, and any field left unset stays null.
 */
package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * The podcast catalogue as cached in preferences.
 */
@Keep
public class PodcastConfigDTO {

    /**
     * Keyed by a language string; a language with no entry gets null from get, not an empty list.
     */
    private Map<String, List<PodcastHead>> podcastsByLanguage;
    private List<Category> categories;
    private List<Language> otherLanguages;
    private List<String> recentAddedPodcasts;

    public List<Category> getCategories() {
        return categories;
    }

    public List<Language> getOtherLanguages() {
        return otherLanguages;
    }

    public Map<String, List<PodcastHead>> getPodcastsByLanguage() {
        return podcastsByLanguage;
    }

    public List<String> getRecentAddedPodcasts() {
        return recentAddedPodcasts;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setOtherLanguages(List<Language> otherLanguages) {
        this.otherLanguages = otherLanguages;
    }

    public void setPodcastsByLanguage(Map<String, List<PodcastHead>> podcastsByLanguage) {
        this.podcastsByLanguage = podcastsByLanguage;
    }

    public void setRecentAddedPodcasts(List<String> recentAddedPodcasts) {
        this.recentAddedPodcasts = recentAddedPodcasts;
    }
}
