/*
 * Shows a screen for adding favorites: a toolbar with up navigation above a StationSearchFragment
 * placed in search_fl_container. playItem is left empty, so a play request that reaches this
 * activity does nothing.
 */
package com.telvatro.radiolite.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.telvatro.radiolite.models.Playable;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import app.ui2.StationSearchFragment;

public class AddFavoritesActivity extends PlayerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activty_search_for_result);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.add_favorites_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        StationSearchFragment fragment = StationSearchFragment.newInstance(false, true);
        // The fragment is added under its simple class name as its tag, so it can be looked up
        // later by that tag.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.search_fl_container, fragment, StationSearchFragment.class.getSimpleName())
                .commit();

    }

    /**
     * The body is empty, so playback requests sent to this activity are dropped.
     */
    @Override
    public void playItem(Playable playable) {

    }

}
