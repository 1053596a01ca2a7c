/*
 * Runs one podcast download at a time through the system DownloadManager and reports the outcome
 * to a single listener. startDownload registers a completion receiver, enqueues the file into the
 * app's external Downloads directory, and starts a poll every 2 seconds. The receiver reports
 * success and the poll reports failure. Both first call release, which unregisters the receiver,
 * stops polling and clears the id and context. With no listener set, the outcome is parked and
 * handed over by the next setListener call.
 */
package com.telvatro.radiolite.managers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.telvatro.radiolite.models.Podcast;

import app.helpers.AppLog;
import app.player.DownloadStorage;

public class PodcastDownloader {
    private static PodcastDownloader instance;
    private static final String TAG = "PodcastDownloader";
    private Context context;
    private Podcast downloadingPodcast;
    /**
     * Holds the finished podcast while no listener is set, and briefly while the listener is being
     * told.
     */
    private Podcast pendingPodcast;
    /**
     * 1 means a completion is parked, -1 a failure, 0 nothing waiting.
     */
    private int pendingResult;
    private DownloadListener listener;
    private Handler handler;
    /**
     * -1 while nothing is enqueued; the receiver compares broadcast ids against it.
     */
    private long downloadId = -1;

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            checkStatus();
        }
    };

    public interface DownloadListener {
        void onDownloadComplete(Podcast podcast);

        void onDownloadFailed(Podcast podcast);
    }

    private PodcastDownloader() {
    }

    public static PodcastDownloader getInstance() {
        if (instance == null) {
            instance = new PodcastDownloader();
        }
        return instance;
    }

    /**
     * Only STATUS_FAILED, or a row that is gone (the download was removed, e.g. cancelled from its
     * notification), ends the download here, since success is reported by completionReceiver.
     * Every other status reschedules the poll.
     */
    private void checkStatus() {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = manager.query(query);
        // Starting from STATUS_FAILED is how a missing row reaches the failure branch below.
        int status = DownloadManager.STATUS_FAILED;
        if (!cursor.moveToFirst()) {
            AppLog.error(TAG, "Empty row");
        } else {
            int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            status = cursor.getInt(statusIndex);
        }
        cursor.close();
        if (status == DownloadManager.STATUS_FAILED) {
            AppLog.debug(TAG, "download STATUS_FAILED");
            // Released before the listener is told, so a download it starts is not torn down.
            release(context);
            if (listener != null) {
                pendingPodcast = downloadingPodcast;
                // downloadingPodcast is cleared before the callback, so isDownloading is false and
                // startDownload accepts a new download from inside the listener.
                downloadingPodcast = null;
                listener.onDownloadFailed(pendingPodcast);
                pendingPodcast = null;
            } else {
                pendingPodcast = downloadingPodcast;
                pendingResult = -1;
                downloadingPodcast = null;
            }
        } else {
            AppLog.debug(TAG, "download STATUS: " + status);
            schedulePoll();
        }
    }


    private void schedulePoll() {
        if (handler == null) {
            // Created on the first poll of each download, since release drops it; new Handler()
            // binds to the calling thread's Looper.
            handler = new Handler();
        }
        handler.postDelayed(pollRunnable, 2000L);
    }

    private void release(Context c) {
        try {
            // unregisterReceiver throws when the receiver isn't registered, and that case is
            // ignored here.
            c.unregisterReceiver(completionReceiver);
        } catch (Exception ex) {
            //Ignore
        }
        handler.removeCallbacks(pollRunnable);
        handler = null;

        downloadId = -1;
        context = null;
    }

    private BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // The broadcast fires for any finished download, so ids other than the one enqueued
            // here are skipped.
            if (id != downloadId) {
                AppLog.debug(TAG, "Ingnoring unrelated download " + id);
                return;
            }
            AppLog.debug(TAG, "download completed: " + id);
            // Released before the listener is told, so a download it starts is not torn down.
            release(c);

            if (listener != null) {
                pendingPodcast = downloadingPodcast;
                downloadingPodcast = null;
                listener.onDownloadComplete(pendingPodcast);
                pendingPodcast = null;
            } else {
                pendingPodcast = downloadingPodcast;
                pendingResult = 1;
                downloadingPodcast = null;
            }
        }
    };

    public int startDownload(final Context context, final Podcast podcast) {
        // Returns -1 while another download runs, 1 once the new one is enqueued.
        if (downloadingPodcast != null) {
            return -1;
        }
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(completionReceiver, filter);
        Uri uri = Uri.parse(podcast.getStreamURL());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file is named by the podcast's cache key inside the app's external Downloads
        // directory.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                DownloadStorage.getPodcastCacheKey(podcast));
        request.setTitle(podcast.getDescription());
        request.allowScanningByMediaScanner();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = manager.enqueue(request);
        AppLog.debug(TAG, "download id: " + downloadId);
        downloadingPodcast = podcast;
        // Kept for the DownloadManager queries in checkStatus and for release.
        this.context = context;
        schedulePoll();
        return 1;
    }

    public boolean isDownloading(final Podcast podcast) {
        // False when nothing is downloading, because equals(null) is false; podcast itself must
        // not be null.
        return podcast.equals(downloadingPodcast);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
        if (listener == null) {
            // Setting null only detaches the listener; later outcomes are parked instead.
            return;
        }
        if (pendingResult == -1) {
            listener.onDownloadFailed(pendingPodcast);
        } else if (pendingResult == 1) {
            listener.onDownloadComplete(pendingPodcast);
        }
        // Reset after delivery, so a parked outcome reaches a listener once.
        pendingResult = 0;
        pendingPodcast = null;
    }
}
