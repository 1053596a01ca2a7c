/*
 * Shows SettingsFragment as the whole content of a screen with an up arrow. It also acts as the
 * fragment's ClearListener, so when onCleared is called it opens the splash screen through
 * AppIntents.
 */
package com.telvatro.radiolite.activities;

import android.os.Bundle;

import app.helpers.AppIntents;
import app.ui2.SettingsFragment;
import base.BaseActivity;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

/**
 * Hosts the settings list; after a full clear the app starts again at the splash.
 */
public class SettingsActivity extends BaseActivity implements SettingsFragment.ClearListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public void onCleared() {
        AppIntents.openSplashScreen(this);
    }
}
