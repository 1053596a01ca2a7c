/*
 * Lists saved stations for the list type passed as an intent extra. The adapter is filled from
 * RadioManager in onResume rather than onCreate. connectToService gives the screen a media
 * controller, so playItem can switch playback. Only the favourites list gets an edit menu entry.
 */
package com.telvatro.radiolite.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VerticalStationAdapter;

import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Station;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio tab's favourites ("RADIO_FAVORITES") or recently played ("RADIO_RECENTS") stations.
 * A tap plays the station; the list is read again on every resume, so it shows what
 * EditFavoritesActivity saved.
 */
public class RefreshListActivity extends PlayerBaseActivity {

    public static void start(Context context, String listType) {
        Intent intent = new Intent(context, RefreshListActivity.class);
        intent.putExtra("list_type", listType);
        context.startActivity(intent);
    }

    private boolean favorites;
    private VerticalStationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_list);

        // Must run before onStart, which connects the browser created here; without it
        // stopPlayback finds no controller and returns early.
        connectToService();

        // Any other value, including a missing extra, opens the recently played list.
        favorites = "RADIO_FAVORITES".equals(getIntent().getStringExtra("list_type"));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(favorites ? R.string.favorites : R.string.recently_played);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.refresh_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty; onResume, which always follows onCreate, fills it.
        adapter = new VerticalStationAdapter(this, new ArrayList(), station -> playItem((Station) station), false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List stations = favorites ? RadioManager.getInstance().getFavorites(this)
                : RadioManager.getInstance().getRecentlySelected(this);
        adapter.setItems(stations);
        // The empty-state text shows only when the list that was read has no stations.
        findViewById(R.id.refresh_list_tv_empty).setVisibility(stations.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Does not call super, so PlayerBaseActivity's player menu (timer, cast, record) is never
     * inflated here and alarmMenuItem stays null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (favorites) {
            menu.add(R.string.edit_favorites).setOnMenuItemClickListener(item -> {
                startActivity(new Intent(this, EditFavoritesActivity.class));
                return true;
            });
        }
        return true;
    }
}
