/*
 * Keeps one shared list of news sources read from the Firebase node "news/liveTvs", plus the
 * source the user picked. loadSources answers from the cached list when it holds items, and
 * otherwise reads the node once. An empty result reports onEmpty and leaves the cache as it was. A
 * cancelled read reports onError. clearSources makes the next loadSources read the database again.
 */
package com.telvatro.radiolite.managers;

import com.telvatro.radiolite.models.NewsSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class NewsManager {
    private static NewsManager instance;
    private List sources;
    private NewsSource selectedSource;

    public static NewsManager getInstance() {
        if (instance == null) {
            instance = new NewsManager();
        }
        return instance;
    }

    public void clearSources() {
        sources = null;
    }

    public List getSources() {
        return sources;
    }

    public NewsSource getSelectedSource() {
        return selectedSource;
    }


    public void loadSources(final LoadCallback callback) {
        // A null list and an empty list both fall through to a database read, so an empty cache is
        // never reported as loaded.
        if (sources != null && (!sources.isEmpty())) {
            if (callback != null) {
                callback.onLoaded();
            }
            return;
        }
        FirebaseDatabase.getInstance().getReference("news/liveTvs").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                List
                        itemSources = new ArrayList();
                for (DataSnapshot d : snapshot.getChildren()) {
                    NewsSource item = d.getValue(NewsSource.class);
                    // Children that don't convert to a NewsSource come back null and are skipped.
                    if (item == null) {
                        continue;
                    }
                    itemSources.add(item);
                }

                if (itemSources.isEmpty()) {
                    if (callback != null) {
                        callback.onEmpty();
                    }
                } else {
                    // The cache is replaced only when at least one source parsed, so a later empty
                    // read keeps nothing stale but also overwrites nothing.
                    sources = itemSources;
                    if (callback != null) {
                        callback.onLoaded();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }

    public void setSelectedSource(NewsSource source) {
        this.selectedSource = source;
    }

}
