/*
 * Bundles the station catalogue into one object for JSON storage: stations grouped by a language
 * key, the main categories and the other languages. Getters hand out the stored references, and
 * unset fields stay null.
 */
package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * The station catalogue as cached in preferences.
 */
@Keep
public class RadioConfigDTO {

    /**
     * A language with no entry yields null from get rather than an empty list.
     */
    private Map<String, List<Station>> stationByLanguage;
    private List<Category> mainCategories;
    private List<Language> otherLanguages;

    public List<Category> getMainCategories() {
        return mainCategories;
    }

    public List<Language> getOtherLanguages() {
        return otherLanguages;
    }

    public Map<String, List<Station>> getStationByLanguage() {
        return stationByLanguage;
    }

    public void setMainCategories(List<Category> mainCategories) {
        this.mainCategories = mainCategories;
    }

    public void setOtherLanguages(List<Language> otherLanguages) {
        this.otherLanguages = otherLanguages;
    }

    public void setStationByLanguage(Map<String, List<Station>> stationByLanguage) {
        this.stationByLanguage = stationByLanguage;
    }
}
