/*
 * Hosts either podcast search or station search in one container, chosen by a boolean extra that
 * start sets. The fragment is added in onCreate, and the toolbar shows the search title with an up
 * button. While the screen is started it connects a MediaBrowserCompat to RadioService and only
 * attaches the resulting media controller to the activity, with no callback registered.
 */
package com.telvatro.radiolite.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.appcompat.widget.Toolbar;

import app.helpers.AppLog;

import com.telvatro.radiolite.service.RadioService;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import app.ui2.PodcastSearchFragment;
import app.ui2.StationSearchFragment;

public class SearchActivity extends PlayerBaseActivity {

    private static final String TAG = SearchActivity.class.getSimpleName();

    /**
     * true opens podcast search, false station search; the extra defaults to false, so an intent
     * without it gives station search.
     */
    public static void start(Context context, boolean podcasts) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("extra-is-podcasts", podcasts);
        context.startActivity(intent);
    }

    private MediaBrowserCompat mediaBrowser;
    /**
     * Only sets the controller on the activity; since no callback is registered, onStop just
     * disconnects.
     */
    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();

            try {
                MediaControllerCompat mediaController = new MediaControllerCompat(SearchActivity.this, token);
                MediaControllerCompat.setMediaController(SearchActivity.this, mediaController);
            } catch (Exception e) {
                AppLog.error(TAG, e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, RadioService.class),
                connectionCallback, null);

        Toolbar searchToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(searchToolbar);
        getSupportActionBar().setTitle(getString(R.string.search));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        boolean podcastSearch = getIntent().getBooleanExtra("extra-is-podcasts", false);
        showSearchFragment(podcastSearch);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mediaBrowser.connect();
    }

    @Override
    public void onStop() {
        mediaBrowser.disconnect();
        super.onStop();
    }

    private void showSearchFragment(boolean isPodcasts) {
        if (isPodcasts) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_fl_container,
                            new PodcastSearchFragment(), PodcastSearchFragment.class.getSimpleName())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_fl_container,
                            StationSearchFragment.newInstance(true, false), StationSearchFragment.class.getSimpleName())
                    .commit();
        }

    }
}
