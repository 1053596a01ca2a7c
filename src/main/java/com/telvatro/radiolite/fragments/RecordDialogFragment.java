/*
 * Drives a recording screen for the station that is playing now. The record button starts a
 * recording by binding to RecordService with the chosen timer, the file name and the user agent,
 * and stops it through the bound service. The button's tag holds the recording state, and every
 * check reads that tag. Service callbacks update the time and size text; failure, finish and
 * interruption are posted to the main thread, where they reset the views and release the binding.
 * The service listener is set only while the fragment is resumed, and the binding is dropped in
 * onDestroy.
 */
package com.telvatro.radiolite.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.RecordsActivity;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RecordService;
import app.helpers.AnalyticsEvents;
import app.helpers.PlayableInfo;

public class RecordDialogFragment extends Fragment implements RecordService.RecordListener {

    /**
     * Tag put on the record button while recording. RECORDING.equals(tag) is false for a null or
     * empty tag, so a button that has never been tagged counts as not recording.
     */
    private static final String RECORDING = "recording";
    /**
     * Host activity if it implements Listener. It is null before onAttach and after onDetach, so
     * every call on it checks for null first.
     */
    private Listener mListener;
    private TextView mRecordTimeTV, mDownloadSizeTV, mTitleTV, mRecordedAlready;
    private Spinner mSpinner;
    private EditText mFileNameET;
    private Button mRecordButton;
    private ValueAnimator mValueAnimator;
    /**
     * Non-null only from onServiceConnected until unbindService or onServiceDisconnected clears
     * it.
     */
    private RecordService mService;
    /**
     * Read once in setUpViews. The current playable must be a Station or the cast fails.
     */
    private Station mNowPlayStation;
    /**
     * Receives the service after startRecording calls bindService, then registers this fragment as
     * the service's listener.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            RecordService.RecordBinder binder = (RecordService.RecordBinder) iBinder;
            mService = binder.getService();
            mService.setListener(RecordDialogFragment.this);
            // Stopped before the connection came.
            if (!RECORDING.equals(mRecordButton.getTag())) mService.stopRecording();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the reference is cleared here; the button tag and the views keep their state.
            mService = null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) mListener = (Listener) context;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again after onPause cleared it, so service callbacks reach the views only
        // while the fragment is resumed.
        if (mService != null) mService.setListener(this);
    }

    @Override
    public void onPause() {
        // While paused, the service has no listener and this fragment receives none of its
        // updates.
        if (mService != null) mService.setListener(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A recording still running ends with the screen that holds its binding.
        if (mService != null) unbindService();
        super.onDestroy();
    }

    /**
     * Reads the button tag, so it works only after setUpViews has set mRecordButton.
     */
    public boolean isCurrentlyRecording() {
        return RECORDING.equals(mRecordButton.getTag());
    }

    private void setUpViews() {
        // Runs from onViewCreated, so getView() is non-null for every lookup below.
        mNowPlayStation = (Station) PlaybackController.getInstance().getPlayable(getContext());

        getView().findViewById(R.id.record_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                // The screen cannot be closed while recording; the user must stop first.
                if (RECORDING.equals(mRecordButton.getTag())) {
                    Toast.makeText(v.getContext(), R.string.recording_in_progress, Toast.LENGTH_LONG).show();
                } else {
                    if (mListener != null) mListener.onRecViewClose();
                }
            }
        });

        mRecordedAlready = getView().findViewById(R.id.record_tv_already_recorded);
        mRecordedAlready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logRecordViewFiles(getContext());
                navigateToViewRecorded();
            }
        });

        mRecordButton = getView().findViewById(R.id.record_button_rec);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RECORDING.equals(v.getTag())) {
                    stopRecording();
                } else {
                    startRecording();
                    AnalyticsEvents.logRecordStart(getContext());
                }
            }
        });

        mTitleTV = getView().findViewById(R.id.record_tv_title);
        mRecordTimeTV = getView().findViewById(R.id.record_tv_time);
        mDownloadSizeTV = getView().findViewById(R.id.record_tv_mb);
        mFileNameET = getView().findViewById(R.id.record_et_name);

        // Prefilled with the station name. getFileName falls back to the same name if the user
        // clears the field.
        mFileNameET.setText(mNowPlayStation.getName());

        setUpSpinner();
    }

    private void navigateToViewRecorded() {
        // The host is told to finish before RecordsActivity starts.
        if (mListener != null) mListener.onFinishActivity();
        Intent intent = new Intent(getContext(), RecordsActivity.class);
        startActivity(intent);
    }

    private void setUpSpinner() {
        mSpinner = getView().findViewById(R.id.recode_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.record_timer_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        // Preselects the second entry of record_timer_array.
        mSpinner.setSelection(1);
    }

    private String getFileName() {
        // Surrounding spaces are trimmed. For example, "  Evening  " gives "Evening", and a field
        // of only spaces falls back to the station's trimmed name.
        String result = mFileNameET.getText().toString().trim();
        if (result.length() == 0) result = mNowPlayStation.getName().trim();
        return result;
    }

    private void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mFileNameET.getWindowToken(), 0);
    }

    private void animateRecording() {
        // The animator is built once, with colors running from primary dark to primary light over
        // 1200 ms and reversing forever. Later calls cancel it and start it again.
        if (mValueAnimator == null) {
            mValueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), R.color.colorPrimaryDark),
                    ContextCompat.getColor(getContext(), R.color.colorPrimaryLight));
            mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mValueAnimator.setDuration(1200);
        } else {
            mValueAnimator.cancel();
        }

        mTitleTV.setText(R.string.recording);

        // A further update listener is added on every call. Each one sets the same animated color
        // on the title.
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                mTitleTV.setTextColor((Integer) animator.getAnimatedValue());
            }
        });
        mValueAnimator.start();
    }

    private void cancelRecordingAnimation() {
        if (mValueAnimator == null) return;

        // end() pushes the final value through the update listeners, so the color must be set to
        // black after it or a listener would overwrite it.
        mValueAnimator.end();
        mTitleTV.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        mTitleTV.setText(R.string.radio_recorder);
    }

    private void startRecording() {
        hideKeyBoard();

        // The tag is set before binding, so any check made while the connection is pending already
        // sees the recording state.
        mRecordButton.setTag(RECORDING);
        mRecordButton.setText(R.string.stop_rec);

        mRecordedAlready.setVisibility(View.INVISIBLE);

        mFileNameET.setEnabled(false);
        animateRecording();

        Intent intent = new Intent(getActivity(), RecordService.class);
        // Strips the " Min" suffix from the spinner label, so a label such as "30 Min" is sent as
        // "30".
        intent.putExtra("service_extra_timer_time", ((String) mSpinner.getSelectedItem()).replace(" Min", ""));
        intent.putExtra("service_extra_name", getFileName());
        intent.putExtra("service_extra_user_agent", PlayableInfo.getUserAgent(getContext(), mNowPlayStation));
        // BIND_AUTO_CREATE creates the service if needed. The service instance arrives later in
        // mConnection.onServiceConnected.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void stopRecording() {
        // An empty tag marks the not-recording state that every RECORDING check tests for.
        mRecordButton.setTag("");
        mRecordButton.setText(R.string.start_rec);

        mRecordedAlready.setVisibility(View.VISIBLE);

        mFileNameET.setEnabled(true);
        cancelRecordingAnimation();

        // Before the binding is live, onServiceConnected stops the service as soon as it comes.
        // The button stays disabled until unbindService re-enables it.
        if (mService != null) mService.stopRecording();
        mRecordButton.setEnabled(false);
    }

    private void unbindService() {
        // Must run only with mService non-null, since setListener is called on it directly. The
        // listener is detached before unbinding.
        mRecordButton.setEnabled(true);
        mService.setListener(null);
        mService = null;
        getActivity().unbindService(mConnection);
    }

    @Override
    public void onTimeUpdated(String recordTime) {
        // Sets the text directly, so this callback must arrive on the main thread. The other
        // callbacks post to the main looper instead.
        mRecordTimeTV.setText(recordTime);
    }

    @Override
    public void onSizeUpdated(final String sizeInKB) {
        // Posts to the main looper so the view is touched only on the UI thread, whatever thread
        // the service calls from.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                mDownloadSizeTV.setText(sizeInKB);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onRecordingFailed() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), "Recording Failed", Toast.LENGTH_LONG).show();
                // The listener is cleared first, so nothing the service reports during
                // stopRecording comes back here. stopRecording then resets the views and calls the
                // service's stop, because mService is still set.
                mService.setListener(null);
                stopRecording();
                unbindService();
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onRecordingFinished() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // On a normal finish, only the binding is released and the button is enabled
                // again.
                unbindService();
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onRecordingInterrupted(final String timerTime) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                // Same reset as a failure, followed by a dialog that reports the timer value
                // passed from the service.
                mService.setListener(null);
                stopRecording();
                unbindService();
                showRecordInterruptedDialog(timerTime);
            }
        };
        mainHandler.post(myRunnable);
    }

    private void showRecordInterruptedDialog(String timerTime) {
        // The message fills record_interrupted_details with timerTime. The positive button logs an
        // event and opens the recorded files through navigateToViewRecorded.
        new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.heads_up)
                .setMessage(getString(R.string.record_interrupted_details, timerTime))
                .setPositiveButton(R.string.view_recorded, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsEvents.logRecordViewDialog(getContext());
                        navigateToViewRecorded();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.got_it_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Implemented by the host activity, which is resolved in onAttach.
     */
    public interface Listener {
        void onRecViewClose();

        void onFinishActivity();
    }

}
