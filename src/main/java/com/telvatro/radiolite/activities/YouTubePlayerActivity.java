/*
 * Plays news videos in a WebView loaded with the YouTube embed URL, above a list of every source
 * from NewsManager. The chosen source travels through NewsManager's selected source, not the
 * intent. start sets it, onCreate reads it to mark and play it, and each tap in the list sets it
 * again before playing. The WebView is resumed, paused and destroyed together with the activity.
 */
package com.telvatro.radiolite.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NewsSourceAdapter;
import app.helpers.AnalyticsEvents;
import base.BaseActivity;

import com.telvatro.radiolite.managers.NewsManager;
import com.telvatro.radiolite.models.NewsSource;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

/**
 * Plays the selected news source's YouTube video in the embedded web player, with the other
 * sources listed below it and the playing one marked.
 */
public class YouTubePlayerActivity extends BaseActivity implements NewsSourceAdapter.OnSourceClickListener {

    private WebView webView;

    /**
     * The source is handed over as NewsManager's selection, so the list marks that same object.
     */
    public static void start(Context context, NewsSource newsSource) {
        NewsManager.getInstance().setSelectedSource(newsSource);
        context.startActivity(new Intent(context, YouTubePlayerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.youtube_player_wv);
        // The embed page runs as script, and lifting the gesture requirement lets autoplay=1 start
        // the media without a tap.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        RecyclerView recyclerView = findViewById(R.id.youtube_player_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        NewsSourceAdapter adapter = new NewsSourceAdapter(this, NewsManager.getInstance().getSources(), this, true);
        recyclerView.setAdapter(adapter);

        // Relies on the selection having been set before launch; a null source would fail in play
        // at getName.
        NewsSource source = NewsManager.getInstance().getSelectedSource();
        adapter.setSelectedSource(source);
        play(source);
    }

    private void play(NewsSource source) {
        getSupportActionBar().setTitle(source.getName());
        webView.loadUrl("https://www.youtube.com/embed/" + source.getVideoId() + "?autoplay=1");
    }

    @Override
    public void onSourceClick(NewsSource source) {
        AnalyticsEvents.logNewsSource(this, source.getName());
        // Kept in NewsManager so that a recreated activity, which reads the selection in onCreate,
        // plays this source again.
        NewsManager.getInstance().setSelectedSource(source);
        play(source);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // After destroy the view must not be used, so it is released only when the activity itself
        // goes.
        webView.destroy();
        super.onDestroy();
    }
}
