/*
 * A language option with a name, a display text and a store link, read from the catalogues; @Keep
 * stops shrinking from renaming fields the JSON mapping needs.
 */
package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

@Keep
public class Language {

    private String name;
    private String display;
    private String playStoreLink;

    public Language() {
    }

    public Language(String name, String display) {
        this.name = name;
        this.display = display;
    }

    public String getDisplay() {
        return display;
    }

    public String getName() {
        return name;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }
}
