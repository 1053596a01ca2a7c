/*
 * Holds two string-keyed maps side by side, one of episode lists and one of integer versions, so
 * both are written and read back as one JSON object. The getters return the stored maps
 * themselves, null until a setter or the mapper fills them.
 */
package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * Episode lists of all podcasts, cached in preferences with the content version of each.
 */
@Keep
public class PodcastsDTO {

    private Map<String, Integer> podcastHeadVersionMap;
    private Map<String, List<Podcast>> podcastMap;

    public Map<String, Integer> getPodcastHeadVersionMap() {
        return podcastHeadVersionMap;
    }

    public Map<String, List<Podcast>> getPodcastMap() {
        return podcastMap;
    }

    public void setPodcastHeadVersionMap(Map<String, Integer> podcastHeadVersionMap) {
        this.podcastHeadVersionMap = podcastHeadVersionMap;
    }

    public void setPodcastMap(Map<String, List<Podcast>> podcastMap) {
        this.podcastMap = podcastMap;
    }
}
