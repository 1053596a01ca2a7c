/*
 * Lists recordings saved on the device, plays a chosen one through the shared playback controller
 * and deletes recordings after a confirmation. onCreate reads the recordings once from
 * DownloadStorage; with none, the empty message stays and no adapter is created. Tapping a row
 * decorates the record with a local icon and a recorded tag, hands it to PlaybackController and
 * stops current playback. Between onStart and onStop, a MediaBrowserCompat link to RadioService
 * keeps the mini player's state current. The delete dialog keeps the chosen position in a field
 * until the user answers.
 */
package com.telvatro.radiolite.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LocalSourceAdapter;
import app.helpers.AppLog;
import app.player.DownloadStorage;

import com.bumptech.glide.Glide;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.models.RadioRecord;
import com.telvatro.radiolite.service.RadioService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.util.ArrayList;
import java.util.List;

public class RecordsActivity extends PlayerBaseActivity
        implements LocalSourceAdapter.OnLocalSourceActionListener {

    private static final String TAG = RecordsActivity.class.getSimpleName();

    /**
     * Null when there were no recordings at load; adapter callbacks can only arrive once it
     * exists.
     */
    private LocalSourceAdapter adapter;
    /**
     * Position passed from the adapter for the pending delete dialog, read again when Yes is
     * pressed.
     */
    private int selectedPosition;

    private MediaBrowserCompat mediaBrowser;
    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onExtrasChanged(Bundle extras) {
            // The cast key wins when both keys are present; alarm status is read only from a
            // bundle with no cast key.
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
     * Attaches a controller to the activity once the connection succeeds, announces it with a
     * custom action, and shows the current playback state at once because the callback reports
     * only later changes.
     */
    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            MediaSessionCompat.Token token = mediaBrowser.getSessionToken();

            try {
                MediaControllerCompat mediaController = new MediaControllerCompat(RecordsActivity.this, token);
                MediaControllerCompat.setMediaController(RecordsActivity.this, mediaController);
                mediaController.registerCallback(controllerCallback);

                mediaController.getTransportControls().sendCustomAction("com.telvatro.radiolite.media-registered", null);

                updateMiniPlayerState(mediaController.getPlaybackState());

            } catch (Exception e) {
                AppLog.error(TAG, e.getMessage());
            }
        }
    };

    @Override
    public void onDelete(int radioRecordPosition) {
        confirmDelete(radioRecordPosition);
    }

    @Override
    public void onPlay(RadioRecord radioRecord) {
        // Recordings are local files, so playback is refused while a cast session is connected.
        if (isCastConnected()) {
            Toast.makeText(this, R.string.disconnect_from_chromecast,
                    Toast.LENGTH_LONG).show();
            return;
        }

        adapter.setSelectedRecord(radioRecord);

        // Points the artwork at the app's own ic_recorded drawable through an android.resource URI
        // built from the package name.
        radioRecord.setImageURL("android.resource://" + getPackageName() + "/drawable/ic_recorded");

        List<String> tags = new ArrayList<>();
        tags.add(getString(R.string.recorded));
        // Gives the record a new tag list holding only the localized recorded label.
        radioRecord.setTag(tags);

        // Decoration happens before saveRecord, so the record given to PlaybackController already
        // carries the icon and tag.
        saveRecord(radioRecord);

        // Loads the same icon straight into the mini player image.
        Glide.with(this).load(ContextCompat.getDrawable(this, R.drawable.ic_recorded)).into(getMiniPlayerImage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_records);

        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, RadioService.class),
                connectionCallback, null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.radio_recorded);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setupMiniPlayer();

        loadRecords();

        // The mini player container is disabled on this screen, so it does not react to taps.
        getMiniPlayerContainer().setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshMiniPlayer();
        mediaBrowser.connect();
    }

    @Override
    public void onStop() {
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(controllerCallback);
        }

        mediaBrowser.disconnect();
        super.onStop();
    }

    private void saveRecord(RadioRecord radioRecord) {
        // The recording's file name is attached to crash reports.
        FirebaseCrashlytics.getInstance().setCustomKey("recorded_code", radioRecord.getLocalFile().getName());

        PlaybackController.getInstance().setPlayable(radioRecord);
        // stopPlayback comes from PlayerBaseActivity and runs after the new playable is set.
        stopPlayback();
    }

    private void loadRecords() {
        List<RadioRecord> radioRecords = DownloadStorage.getRadioRecords(this);

        // With no recordings the method returns early: the empty message stays visible, the list
        // stays hidden and adapter stays null.
        if (radioRecords.isEmpty()) {
            return;
        }

        findViewById(R.id.records_tv_empty).setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.records_rv);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new LocalSourceAdapter(radioRecords, this, this));
    }

    private void confirmDelete(int position) {
        selectedPosition = position;

        new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.delete_recorded_message)
                .setMessage(adapter.getRecords().get(selectedPosition).getName())
                .setPositiveButton(R.string.yes_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        List<RadioRecord> radioRecords = adapter.getRecords();
                        // Looked up by the stored position; the record is then removed by object,
                        // which drops the first element equal to it.
                        RadioRecord currentRecord = radioRecords.get(selectedPosition);
                        DownloadStorage.deleteFile(currentRecord.getLocalFile());
                        radioRecords.remove(currentRecord);

                        Toast.makeText(RecordsActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();
                        dialogInterface.dismiss();

                        // Removing animates the row away; the range change then rebinds every row
                        // from that position on, whose indices have each dropped by one, e.g.
                        // deleting position 1 of 4 calls notifyItemRangeChanged(1, 3).
                        adapter.notifyItemRemoved(selectedPosition);
                        adapter.notifyItemRangeChanged(selectedPosition, adapter.getItemCount());

                        // Only the empty message is shown again; the list view stays visible with
                        // no rows.
                        if (radioRecords.isEmpty()) {
                            findViewById(R.id.records_tv_empty).setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setNegativeButton(R.string.no_caps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }
}
