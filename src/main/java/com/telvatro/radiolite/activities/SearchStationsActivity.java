/*
 * Hosts a station search and sends the chosen station back to the calling activity as a result,
 * instead of playing it.
 */
package com.telvatro.radiolite.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Station;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import app.ui2.StationSearchFragment;

public class SearchStationsActivity extends PlayerBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activty_search_for_result);

        Toolbar searchToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(searchToolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.search_fl_container,
                        StationSearchFragment.newInstance(false, false), StationSearchFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public void playItem(Playable playable) {
        Intent intent = new Intent();
        // Any playItem call on this screen ends it with RESULT_OK and the playable under
        // "station_config"; the cast means only Station playables can arrive here without a
        // ClassCastException.
        intent.putExtra("station_config", (Station) playable);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }
}
