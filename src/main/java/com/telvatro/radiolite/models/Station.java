package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A live station of the catalogue. Stations are equal when they have the same code, so a station
 * is found again in a catalogue loaded anew.
 */
@Keep
public class Station extends Selectable implements Playable, Serializable {

    private String description;
    private String streamURL;
    private String type;
    private List<String> tag;
    private String userAgent;
    private String userAgentNotSupportedForCasting;

    public Station() {
    }

    public String getDescription() {
        return description;
    }

    public String getStreamURL() {
        return streamURL;
    }

    /**
     * The name of the top-level category the station belongs to.
     */
    public String getType() {
        return type;
    }

    /**
     * The first tag names the station's sub-category.
     */
    public List<String> getTag() {
        return tag;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getUserAgentNotSupportedForCasting() {
        return userAgentNotSupportedForCasting;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStreamURL(String streamURL) {
        this.streamURL = streamURL;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o != null && o.getClass() == getClass() && Objects.equals(getCode(), ((Station) o).getCode());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getCode());
    }
}
