package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

/**
 * A display category. A top-level one has no description and matches a station's type; a
 * sub-category (a city) has its parent's name as description and matches a station's first tag.
 */
@Keep
public class Category {

    private String name;
    private String display;
    private String description;

    public Category() {
    }

    public String getDescription() {
        return description;
    }

    public String getDisplay() {
        return display;
    }

    public String getName() {
        return name;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setName(String name) {
        this.name = name;
    }
}
