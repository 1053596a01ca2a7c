/*
 * Opens a three-column grid of the stations or podcasts handed over in the intent, under the given
 * title. openActivity copies the list into an ArrayList and puts it as a Serializable extra.
 * onCreate reads that extra back and gives it to SelectableAdapter, whose clicks go to onSelected.
 * A PodcastHead opens PodcastDetailActivity with its code. Any other item is cast to Station and
 * played through the base class's playItem, so the list may hold only those two kinds.
 */
package com.telvatro.radiolite.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SelectableAdapter;

import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.models.Selectable;
import com.telvatro.radiolite.models.Station;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled grid of the given stations or podcasts, the whole row that a "see all" opens. A station
 * plays; a podcast opens its episodes.
 */
public class SelectableListActivity extends PlayerBaseActivity {

    public static void openActivity(Context context, String title, List<? extends Selectable> list) {
        Intent intent = new Intent(context, SelectableListActivity.class);
        intent.putExtra("extra_title", title);
        // The copy gives putExtra a Serializable ArrayList whatever List type the caller passed;
        // the items travel too, which works because Selectable is Serializable.
        intent.putExtra("extra_list", new ArrayList<>(list));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refresh_list);

        connectToService();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("extra_title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.refresh_list_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Unchecked cast: the extra is the ArrayList that openActivity put, so its elements are
        // Selectable subclasses.
        List<Selectable> list = (List<Selectable>) getIntent().getSerializableExtra("extra_list");
        recyclerView.setAdapter(new SelectableAdapter(this, list, this::onSelected));
    }

    private void onSelected(Selectable selectable) {
        if (selectable instanceof PodcastHead) {
            PodcastDetailActivity.start(this, (PodcastHead) selectable, selectable.getCode());
        } else {
            playItem((Station) selectable);
        }
    }
}
