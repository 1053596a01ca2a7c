package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

/**
 * A podcast as listed in the catalogue; its episodes are loaded separately by code.
 */
@Keep
public class PodcastHead extends Selectable {

    private String descriptionLong;
    private int contentVersion;
    private String disableCache;
    private String downloadNotSupport;
    private String type;

    public PodcastHead() {
    }

    /**
     * A version of zero or below keeps the episodes out of the persistent cache.
     */
    public int getContentVersion() {
        return contentVersion;
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public String getDisableCache() {
        return disableCache;
    }

    public String getDownloadNotSupport() {
        return downloadNotSupport;
    }

    /**
     * The name of the category the podcast belongs to, as a station's type.
     */
    public String getType() {
        return type;
    }
}
