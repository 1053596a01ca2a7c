package com.telvatro.radiolite.models;

/**
 * A chip of a tab's top row. An imageDrawable of -1 means no icon.
 */
public class SecondaryTab {

    private final String name;
    private final int imageDrawable;
    private final boolean isButton;

    public SecondaryTab(String name, int imageDrawable, boolean isButton) {
        this.name = name;
        this.imageDrawable = imageDrawable;
        this.isButton = isButton;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public String getName() {
        return name;
    }

    public boolean isButton() {
        return isButton;
    }
}
