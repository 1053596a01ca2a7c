package com.telvatro.radiolite.models;

/**
 * A chip of a tab's top row. An imageDrawable of -1 means no icon.
 */
public class SecondaryTab {

    private final String name;
    private final int imageDrawable;
    private final boolean isButton;
    private final Language language;

    public SecondaryTab(String name, int imageDrawable, boolean isButton) {
        this(name, imageDrawable, isButton, null);
    }

    /**
     * A language chip: selecting it shows that language's items.
     */
    public SecondaryTab(String name, int imageDrawable, boolean isButton, Language language) {
        this.name = name;
        this.imageDrawable = imageDrawable;
        this.isButton = isButton;
        this.language = language;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public Language getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public boolean isButton() {
        return isButton;
    }
}
