/*
 * Shows one podcast's episode list and lets the user play, download or delete episodes while a
 * mini player follows the shared playback service. onCreate reads the head stored by start and
 * binds the header, then immediately asks PodcastSubscribeViewModel to load; its LiveData result
 * either fills the list from PodcastManager's cache or shows a retry view. While started, the
 * screen connects a MediaBrowserCompat to RadioService and gets playback, cast and alarm updates
 * through a controller callback. It is also the PodcastDownloader's listener, so download results
 * can refresh single rows. Deleting goes through a confirmation dialog, with the episode held in a
 * field between the tap and the answer.
 */
package com.telvatro.radiolite.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.PodcastAdapter;
import app.helpers.AnalyticsEvents;
import app.helpers.AppLog;
import app.player.DownloadStorage;
import splash.PodcastSubscribeViewModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.telvatro.radiolite.managers.PodcastDownloader;
import com.telvatro.radiolite.managers.PodcastManager;
import com.telvatro.radiolite.models.Podcast;
import com.telvatro.radiolite.models.PodcastHead;
import com.telvatro.radiolite.service.RadioService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.List;

/**
 * Screen listing the episodes of one podcast head. The head comes from PodcastManager, not from
 * the intent, so start must store it before launching. The group string travels as the "EXTRA"
 * intent extra.
 */
public class PodcastDetailActivity extends PlayerBaseActivity implements
        PodcastAdapter.OnPodcastActionListener, PodcastDownloader.DownloadListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = PodcastDetailActivity.class.getSimpleName();

    /**
     * Read from the PodcastManager singleton in onCreate, so it is whatever head start stored
     * last.
     */
    private PodcastHead podcastHead;
    /**
     * Null until the first successful load; download callbacks check for that, while row clicks
     * can only arrive once an adapter exists.
     */
    private PodcastAdapter adapter;
    private PodcastSubscribeViewModel viewModel;
    /**
     * Its spinner doubles as the loading flag: startRefresh turns it on, onLoadResult turns it
     * off, and checkRefreshStuck reads it.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * Episode waiting for an answer in the delete dialog; set by confirmDelete and cleared by both
     * buttons, because the button handlers receive only the dialog and the button index.
     */
    private Podcast selectedPodcast;
    private View tapToRetryView;

    private MediaBrowserCompat mediaBrowser;
    /**
     * Registered on the controller in onConnected and removed in onStop; it mirrors service state
     * into the base activity's mini player, cast and alarm views.
     */
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onExtrasChanged(Bundle extras) {
            // The cast key is checked first, so a bundle carrying both keys updates only the cast
            // state; the device name is read only when a session is active.
            if (extras.containsKey("com.telvatro.radiolite.cast-session")) {
                if (extras.getBoolean("com.telvatro.radiolite.cast-session")) {
                    updateCastState(true, extras.getString("com.telvatro.radiolite.cast-device-name"));
                } else {
                    updateCastState(false, null);
                }
            } else if (extras.containsKey("com.telvatro.radiolite.alarm-status")) {
                updateAlarmIcon(extras.getLong("com.telvatro.radiolite.alarm-status"));
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updateMiniPlayerState(state);
        }
    };

    /**
     * Runs after the mediaBrowser.connect() from onStart succeeds; the controller it builds is
     * attached to the activity so onStop can find it again.
     */
    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();

            try {
                // If building the controller throws, the catch only logs, and the mini player gets
                // no live updates from this connection.
                MediaControllerCompat mediaController = new MediaControllerCompat(PodcastDetailActivity.this, token);
                MediaControllerCompat.setMediaController(PodcastDetailActivity.this, mediaController);
                mediaController.registerCallback(controllerCallback);

                // Announces the new controller to RadioService, then reads the current state once,
                // since registering the callback does not replay it.
                mediaController.getTransportControls().sendCustomAction("com.telvatro.radiolite.media-registered", null);

                updateMiniPlayerState(mediaController.getPlaybackState());

            } catch (Exception e) {
                AppLog.error(TAG, e.getMessage());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_podcast_detail);

        // Observed with this activity as lifecycle owner, so onLoadResult is delivered only while
        // the screen is at least started.
        viewModel = new ViewModelProvider(this).get(PodcastSubscribeViewModel.class);
        viewModel.getLiveData().observe(this, this::onLoadResult);

        podcastHead = PodcastManager.getInstance().getPodcastHead();

        initRefreshLayout();

        // Connected in onStart and disconnected in onStop, so the service link lasts while the
        // screen is visible.
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, RadioService.class),
                connectionCallback, null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tapToRetryView = findViewById(R.id.podcast_detail_ll_tap_to_retry);

        // bindHeader ends with startRefresh, so it must run after viewModel, podcastHead and
        // refreshLayout are set above.
        bindHeader();

        setupMiniPlayer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshMiniPlayer();
        mediaBrowser.connect();

        // The downloader reports to this screen only between onStart and onStop; onStop clears the
        // listener so callbacks do not reach a stopped activity.
        PodcastDownloader.getInstance().setListener(this);
    }

    @Override
    public void onStop() {
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }

        mediaBrowser.disconnect();

        PodcastDownloader.getInstance().setListener(null);

        super.onStop();
    }

    private void showRetry() {
        tapToRetryView.setVisibility(View.VISIBLE);
        // The click listener is set again each time the view is shown, which simply replaces the
        // previous one.
        findViewById(R.id.podcast_detail_button_tap_to_retry).setOnClickListener(this::onRetryClicked);
    }

    private void showEpisodes() {
        tapToRetryView.setVisibility(View.GONE);

        // Episodes come from PodcastManager's cache, not from the LiveData, which carries only a
        // success flag; the same head and group extra were passed to viewModel.subscribe.
        List<Podcast> podcasts = PodcastManager.getInstance().getCachedPodcasts(podcastHead,
                getIntent().getStringExtra("EXTRA"));

        int itemCount = podcasts.size();

        TextView textView = findViewById(R.id.podcast_detail_tv_count);
        // Only a count of exactly one uses the singular strings; 0 and 12 both take the plural,
        // e.g. 12 fills the segments string with "12".
        textView.setText(itemCount == 1 ? getString(R.string.segment, String.valueOf(itemCount))
                : getString(R.string.segments, String.valueOf(itemCount)));

        textView = findViewById(R.id.podcast_detail_tv_episode);
        textView.setText(itemCount == 1 ? getString(R.string.episode) : getString(R.string.episodes));

        RecyclerView recyclerView = findViewById(R.id.podcast_detail_rv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        // Each successful load builds a new adapter in place of any earlier one; the field is kept
        // for row updates from download and delete events.
        recyclerView.setAdapter(adapter = new PodcastAdapter(this, podcasts, this));
    }

    private void onRetryClicked(View view) {
        tapToRetryView.setVisibility(View.GONE);
        startRefresh();
    }

    private void onLoadResult(Boolean status) {
        // Success and failure both stop the spinner and disable pull-to-refresh, so the next load
        // comes from the retry button through startRefresh.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        if (status) {
            showEpisodes();
        } else {
            showRetry();
        }
    }

    private void checkRefreshStuck() {
        // A spinner that is still on means onLoadResult has not run since startRefresh; the retry
        // view appears but the spinner keeps running, so a late result still hides it and shows
        // the list.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            showRetry();
        }
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        // Deletes the downloaded file by episode code; updatePodcast then redraws that row so it
        // can reflect the removal.
        DownloadStorage.deletePodcastFile(this, selectedPodcast.getCode());
        dialogInterface.dismiss();

        AnalyticsEvents.logPodcastDelete(this);

        Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
        adapter.updatePodcast(selectedPodcast);
        selectedPodcast = null;
    }

    private void onDeleteCancelled(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        selectedPodcast = null;
    }

    private void startRefresh() {
        // Enabling comes first because the layout is disabled after each load; the spinner then
        // stays on until onLoadResult.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
        viewModel.subscribe(this, podcastHead, getIntent().getStringExtra("EXTRA"));
    }

    public static void start(Context context, PodcastHead podcastHead, String podcastGroup) {
        // Logs and stores the head before launching, so it is already in PodcastManager when the
        // new activity's onCreate reads it.
        AnalyticsEvents.logPodcastGroupSelected(context, podcastHead.getCode());

        PodcastManager.getInstance().setPodcastHead(podcastHead);
        // The group is also attached to crash reports as a custom key.
        FirebaseCrashlytics.getInstance().setCustomKey("podcast_group", podcastGroup);

        Intent intent = new Intent(context, PodcastDetailActivity.class);
        intent.putExtra("EXTRA", podcastGroup);
        context.startActivity(intent);
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryLight),
                ContextCompat.getColor(this, R.color.colorPrimary));
    }

    private void bindHeader() {
        // Repeats the toolbar setup from onCreate, this time with the head's name as the title.
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(podcastHead.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageView imageView = findViewById(R.id.podcast_detail_iv);
        Glide.with(this).load(podcastHead.getImageURL())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)).into(imageView);

        TextView textView = findViewById(R.id.podcast_detail_tv_title);
        textView.setText(podcastHead.getName());

        textView = findViewById(R.id.podcast_detail_tv_detail);
        textView.setText(podcastHead.getDescriptionLong());

        // The load starts as soon as the header is bound, with no user gesture.
        startRefresh();
    }

    private void confirmDelete(Podcast podcast) {
        selectedPodcast = podcast;

        // Both buttons clear selectedPodcast; closing the dialog any other way leaves it set until
        // the next confirmDelete overwrites it.
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.delete_download_message)
                .setMessage(podcast.getDescription())
                .setPositiveButton(R.string.yes_caps, this::onDeleteConfirmed)
                .setNegativeButton(R.string.no_caps, this::onDeleteCancelled)
                .show();
    }

    @Override
    public void onDownloadComplete(Podcast podcast) {
        Toast.makeText(this, R.string.download_completed, Toast.LENGTH_SHORT).show();
        // A result held while this screen was away arrives from onStart, before the list exists;
        // the list, once shown, marks the row by its file.
        if (adapter != null) {
            adapter.updatePodcast(podcast);
        }
    }

    @Override
    public void onDownloadFailed(Podcast podcast) {
        // A failure gets a longer toast; the row is refreshed the same way as on success.
        Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
        if (adapter != null) {
            adapter.updatePodcast(podcast);
        }
    }

    @Override
    public void onItemClick(Podcast podcast) {
        // An episode that is still downloading cannot be played; the tap only shows a toast.
        if (PodcastDownloader.getInstance().isDownloading(podcast)) {
            Toast.makeText(this, R.string.download_in_progress, Toast.LENGTH_LONG).show();
        } else {
            AnalyticsEvents.logPodcastSelected(this, podcast.getCode());

            // Playback is handed to PlayerBaseActivity.playItem; this screen only logs the
            // selection.
            playItem(podcast);
        }
    }

    @Override
    public void onDownloadClick(Podcast podcast) {
        // Storage is checked before anything is queued; when short, the tap is logged and ends
        // with a toast.
        if (!DownloadStorage.hasEnoughStorage()) {
            AnalyticsEvents.logPodcastNoStorageToDownload(this);

            Toast.makeText(this, R.string.insufficient_storage_to_download, Toast.LENGTH_LONG).show();
            return;
        }

        long downloadId = PodcastDownloader.getInstance().startDownload(getApplicationContext(), podcast);
        // startDownload returning -1 selects the already-in-progress message; any other id shows
        // the downloading message.
        int stringId = downloadId == -1 ? R.string.download_in_progress : R.string.downloading;
        Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
        // The row is redrawn in both cases so it can show the new download state.
        adapter.updatePodcast(podcast);

        AnalyticsEvents.logPodcastDownload(this);
    }

    // Shows the retry view if loading is still running after 7 seconds.
    @Override
    public void onRefresh() {
        // Handler() binds to the main thread's looper here, and the check is not cancelled when a
        // result arrives; checkRefreshStuck does nothing if the spinner is already off.
        new Handler().postDelayed(this::checkRefreshStuck, 7000);
    }

    @Override
    public void onDeleteClicked(Podcast podcast) {
        confirmDelete(podcast);
    }
}
