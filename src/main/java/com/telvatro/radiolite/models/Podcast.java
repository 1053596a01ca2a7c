/*
 * Carries one episode's stream URL, size, description and flags, plus the code of the PodcastHead
 * it belongs to and where playback resumes. It inherits code, name, image and language from
 * Selectable and is a Playable, so the player accepts it. Identity rests on two fields, the
 * episode code and podcastHeadCode, so the same code under two podcasts stays two episodes.
 */
package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

import java.util.Objects;

/**
 * One episode of a podcast. Equal episodes share a code, so a copy read back from preferences is
 * found in the loaded list.
 */
@Keep
public class Podcast extends Selectable implements Playable {

    private String description;
    private String streamURL;
    private String downloadSize;
    private String podcastHeadCode;
    private String disableCache;
    private String downloadNotSupport;
    /**
     * In seconds, not milliseconds; 0 until setResumePositionInSec or the JSON mapper sets it.
     */
    private int resumePositionInSec;

    public Podcast() {
    }

    public String getDescription() {
        return description;
    }

    public String getDisableCache() {
        return disableCache;
    }

    public String getDownloadNotSupport() {
        return downloadNotSupport;
    }

    public String getDownloadSize() {
        return downloadSize;
    }

    public String getPodcastHeadCode() {
        return podcastHeadCode;
    }

    public int getResumePositionInSec() {
        return resumePositionInSec;
    }

    public String getStreamURL() {
        return streamURL;
    }

    public void setDisableCache(String disableCache) {
        this.disableCache = disableCache;
    }

    public void setDownloadNotSupport(String downloadNotSupport) {
        this.downloadNotSupport = downloadNotSupport;
    }

    public void setPodcastHeadCode(String podcastHeadCode) {
        this.podcastHeadCode = podcastHeadCode;
    }

    public void setResumePositionInSec(int resumePositionInSec) {
        this.resumePositionInSec = resumePositionInSec;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Podcast)) {
            return false;
        }
        Podcast other = (Podcast) o;
        // Objects.equals lets either code be null: two episodes with null codes under the same
        // head compare equal.
        return Objects.equals(getCode(), other.getCode())
                && Objects.equals(podcastHeadCode, other.podcastHeadCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal episodes fall into the same
        // bucket of a HashMap or HashSet.
        return Objects.hash(getCode(), podcastHeadCode);
    }
}
