package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * An entry of a list the user picks from. Favourites and recents are stored as JSON and read back
 * as this class, so code and language live here.
 */
@Keep
public class Selectable implements Serializable {

    private String code;
    private String name;
    private String imageURL;
    private String language;

    public Selectable() {
    }

    public String getCode() {
        return code;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }
}
