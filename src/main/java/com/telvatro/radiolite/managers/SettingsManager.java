/*
 * Holds one shared Settings object. getSettings creates a default with an ad count of 5 on first
 * use if none was set, and setSettings replaces it; setting null brings back that default.
 */
package com.telvatro.radiolite.managers;

import com.telvatro.radiolite.models.Settings;

public class SettingsManager {
    private static SettingsManager instance;
    private Settings settings;

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public Settings getSettings() {
        if (settings == null) {
            settings = new Settings();
            settings.setAdCount(5);
        }
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }
}
