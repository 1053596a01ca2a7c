/*
 * onBind reads the timer, name and user agent, builds an OkHttp call for the stream of the
 * playable that PlaybackController returns, and goes to the foreground. It then starts a Recorder
 * thread that copies the response into a file, and schedules the ticker, which reports time and
 * size each second on the main looper. stopRecording, reached from the ticker's timer check or
 * from onUnbind, cancels the call so that the Recorder's blocked read fails. The Recorder then
 * posts to onRecorderDone, which picks the callback from stopRequested, timerMessage and the
 * failure flag.
 */
package com.telvatro.radiolite.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.ServiceCompat;

import app.helpers.MediaNotifications;
import app.player.DownloadStorage;

import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.models.Station;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Records the current station's stream into DownloadStorage.createRecordFile while a client is
 * bound. The bind intent carries the timer (minutes), the record name and the user agent. The
 * recording ends when the timer runs out (onRecordingInterrupted), on stopRecording
 * (onRecordingFinished), or when the stream fails (onRecordingFailed). Every callback arrives on
 * the main thread; an end that comes while no listener is set waits for the next setListener.
 */
public class RecordService extends Service {

    public interface RecordListener {
        void onSizeUpdated(String size);

        void onTimeUpdated(String time);

        void onRecordingFinished();

        void onRecordingFailed();

        void onRecordingInterrupted(String message);
    }

    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    private static final int NOTIFICATION_ID = 7;

    private final IBinder binder = new RecordBinder();
    /**
     * Main-looper handler: the ticker and onRecorderDone both run through it, so they never run at
     * the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RecordListener listener;
    /**
     * Set by onRecorderDone when no listener is attached; setListener runs it once and then clears
     * it.
     */
    private Runnable pendingEnd;
    private Call call;
    private volatile boolean stopRequested;
    /**
     * Volatile because the recording thread writes it and the ticker reads it on the main thread.
     */
    private volatile long recordedBytes;
    /**
     * Set only when the timer runs out; non-null turns the end into an interruption carrying this
     * text.
     */
    private String timerMessage;
    private long startTime;
    private long timerMillis;
    private boolean running;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            if (listener != null) {
                long seconds = elapsed / 1000;
                // Example: 3,725 s elapsed gives 01:02:05; the hours are not wrapped at 24.
                listener.onTimeUpdated(String.format(Locale.US, "%02d:%02d:%02d",
                        seconds / 3600, seconds / 60 % 60, seconds % 60));
                // Example: 5,242,880 bytes gives 5.00 MB.
                listener.onSizeUpdated(String.format(Locale.US, "%.2f MB", recordedBytes / 1024f / 1024f));
            }
            // Checked once a second, so a 30-minute timer (1,800,000 ms) ends on the first tick at
            // or after it and reports "30 Min".
            if (elapsed >= timerMillis) {
                timerMessage = (timerMillis / 60000) + " Min";
                stopRecording();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        String name = intent.getStringExtra("service_extra_name");
        String userAgent = intent.getStringExtra("service_extra_user_agent");
        // The extra holds whole minutes as text, so " 30" gives 1,800,000 ms.
        timerMillis = Long.parseLong(intent.getStringExtra("service_extra_timer_time").trim()) * 60000;

        Station station = (Station) PlaybackController.getInstance().getPlayable(this);
        Request.Builder request = new Request.Builder().url(station.getStreamURL());
        if (!TextUtils.isEmpty(userAgent)) {
            request.header("User-Agent", userAgent);
        }
        // Kept in a field so that stopRecording can cancel it while the Recorder thread is blocked
        // on it.
        call = new OkHttpClient().newCall(request.build());
        running = true;
        startTime = SystemClock.elapsedRealtime();
        startForeground(NOTIFICATION_ID, MediaNotifications.buildRecordingNotification(this, name));
        // execute blocks, so the copy runs on its own thread.
        new Thread(new Recorder(name), "record").start();
        handler.postDelayed(ticker, 1000);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopRecording();
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
        if (listener != null && pendingEnd != null) {
            Runnable end = pendingEnd;
            pendingEnd = null;
            // Cleared before it runs, so the end is reported only once.
            end.run();
        }
    }

    /** Ends the recording; the end is reported once the stream is closed. */
    public void stopRecording() {
        // Does nothing before onBind, after the recording has ended, or on a second call, such as
        // onUnbind after the timer has already stopped it.
        if (!running || stopRequested) {
            return;
        }
        stopRequested = true;
        handler.removeCallbacks(ticker);
        // Cancelling makes the Recorder's execute or read throw IOException, which ends the copy;
        // the end is reported from onRecorderDone, not here.
        call.cancel();
    }

    /** Runs on the main thread when the recording thread is done. */
    private void onRecorderDone(final boolean failed) {
        // From here on, stopRecording calls return early.
        running = false;
        handler.removeCallbacks(ticker);
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        Runnable end = new Runnable() {
            @Override
            public void run() {
                // stopRequested is tested before failed because a cancel surfaces as an
                // IOException, which sets failed.
                if (stopRequested && timerMessage != null) {
                    listener.onRecordingInterrupted(timerMessage);
                } else if (stopRequested) {
                    listener.onRecordingFinished();
                } else if (failed) {
                    listener.onRecordingFailed();
                } else {
                    listener.onRecordingInterrupted("the stream ended");
                }
            }
        };
        if (listener != null) {
            end.run();
        } else {
            pendingEnd = end;
        }
    }

    private class Recorder implements Runnable {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            boolean failed = false;
            try (Response response = call.execute()) {
                // A non-2xx answer goes to the same catch and counts as a failure, before any file
                // is created.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(DownloadStorage.createRecordFile(RecordService.this, name))) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        recordedBytes += read;
                    }
                }
            } catch (IOException e) {
                failed = true;
            }
            final boolean result = failed;
            // Posted so that onRecorderDone touches listener and running only on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRecorderDone(result);
                }
            });
        }
    }
}
