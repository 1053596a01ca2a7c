/*
 * Runs the recorder panel for the station now held by PlaybackController: the user names the
 * recording, picks a timer and presses Rec, which binds RecordService with those values as intent
 * extras. The record button's tag, "recording" or empty, is the state that the close button, the
 * Rec toggle and the service connection all read. The service reports back through the
 * RecordListener methods, most of which post to the main looper before touching views; finishing,
 * failing or being interrupted releases the binding so the next Rec binds anew. A hosting activity
 * that implements RecordHost is told when the panel asks to close or opens the records screen.
 */
package app.ui2;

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

import app.helpers.AnalyticsEvents;
import app.helpers.PlayableInfo;

import com.telvatro.radiolite.activities.RecordsActivity;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.RecordService;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

/**
 * Though named a dialog, it is a plain Fragment; closing it is left to the host through
 * RecordHost.onCloseRequested.
 */
public class RecordDialog extends Fragment implements RecordService.RecordListener {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context implementing RecordHost becomes the host; otherwise host stays null and
        // close and records-opening go unreported.
        if (context instanceof RecordHost) {
            host = (RecordHost) context;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that clicks after detach do not reach the old activity.
        host = null;
        super.onDetach();
    }
    // The record button's tag marks an active recording
    public boolean isRecording() {
        return "recording".equals(recordButton.getTag());
    }

    /**
     * onCloseRequested is sent when close is pressed while not recording, onRecordsOpening just
     * before RecordsActivity is started.
     */
    public interface RecordHost {
        void onCloseRequested();
        void onRecordsOpening();
    }

    private ValueAnimator colorAnimator;
    private EditText nameEdit;
    private TextView timeText;
    private TextView sizeText;
    private Spinner timerSpinner;

    /**
     * Set in setupViews from PlaybackController's current playable; supplies the default record
     * name and the user agent.
     */
    private Station station;
    /**
     * Set in onServiceConnected and cleared by releaseService and onServiceDisconnected; the
     * lifecycle methods check it for null before use.
     */
    private RecordService recordService;
    private Button recordButton;
    private TextView alreadyRecordedText;
    private TextView titleText;
    private RecordHost host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        station = (Station) PlaybackController.getInstance().getPlayable(getContext());

        getView().findViewById(R.id.record_button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Closing is refused while the tag says recording, so the user must stop first.
                if ("recording".equals(recordButton.getTag())) {
                    Toast.makeText(v.getContext(), R.string.recording_in_progress, Toast.LENGTH_LONG).show();
                    return;
                }
                if (host != null) {
                    host.onCloseRequested();
                }
            }
        });
        alreadyRecordedText = (TextView) getView().findViewById(R.id.record_tv_already_recorded);
        alreadyRecordedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logRecordViewFiles(getContext());
                openRecords();
            }
        });
        recordButton = (Button) getView().findViewById(R.id.record_button_rec);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag makes this one button a toggle; startRecording sets it and stopRecording
                // clears it.
                if ("recording".equals(v.getTag())) {
                    stopRecording();
                } else {
                    startRecording();
                    AnalyticsEvents.logRecordStart(getContext());
                }
            }
        });
        titleText = (TextView) getView().findViewById(R.id.record_tv_title);
        timeText = (TextView) getView().findViewById(R.id.record_tv_time);
        sizeText = (TextView) getView().findViewById(R.id.record_tv_mb);
        nameEdit = (EditText) getView().findViewById(R.id.record_et_name);
        // Prefills the station name; getRecordName falls back to it again if the field is left
        // blank.
        nameEdit.setText(station.getName());
        setupSpinner();
    }

    private void startAnimation() {
        // The animator is built once and reused; a later call cancels the running one before
        // starting it again.
        if (colorAnimator == null) {
            // Cycles the title color from colorPrimaryDark to colorPrimaryLight and back, 1200 ms
            // each way, until ended.
            colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), ContextCompat.getColor(getContext(), R.color.colorPrimaryDark),
                    ContextCompat.getColor(getContext(), R.color.colorPrimaryLight));
            colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
            colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
            colorAnimator.setDuration(1200);

        } else colorAnimator.cancel();
        titleText.setText(R.string.recording);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                titleText.setTextColor((int) animation.getAnimatedValue());
            }
        });
        colorAnimator.start();
    }

    private void stopAnimation() {
        // Nothing to stop if no recording was started in this view.
        if (colorAnimator == null) return;
        // end stops the endless cycle; the color and text are then set back explicitly.
        colorAnimator.end();
        titleText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        titleText.setText(R.string.radio_recorder);
    }

    private String getRecordName() {
        // Example: "  Morning  " becomes "Morning", while a field of only spaces yields the
        // trimmed station name.
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            name = station.getName().trim();
        }
        return name;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }

    private void openRecords() {
        // The host is told before RecordsActivity starts.
        if (host != null) {
            host.onRecordsOpening();
        }
        startActivity(new Intent(getContext(), RecordsActivity.class));
    }

    private void setupSpinner() {
        timerSpinner = (Spinner) getView().findViewById(R.id.recode_spinner);
        // The timer choices come from record_timer_array; startRecording later strips " Min" from
        // the chosen text.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.record_timer_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timerSpinner.setAdapter(adapter);
        // Preselects the second entry, index 1.
        timerSpinner.setSelection(1);
    }

    private void showInterruptedDialog(String message) {
        // Shown after an interruption with the service's message; view recorded opens the records
        // screen, the other button only closes.
        new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.heads_up)
                .setMessage(getString(R.string.record_interrupted_details, message))
                .setPositiveButton(R.string.view_recorded,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AnalyticsEvents.logRecordViewDialog(getContext());
                                openRecords();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(R.string.got_it_thanks, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void startRecording() {
        hideKeyboard();
        // Set first, so that if the service connects later, onServiceConnected sees the tag and
        // lets the recording run.
        recordButton.setTag("recording");
        recordButton.setText(R.string.stop_rec);
        alreadyRecordedText.setVisibility(View.INVISIBLE);
        nameEdit.setEnabled(false);
        startAnimation();
        // The extras carry the timer text, e.g. "30 Min" sent as "30", the record name from
        // getRecordName and the station's user agent.
        Intent intent = new Intent(getActivity(), RecordService.class);
        // The timer is passed without the " Min" suffix of the spinner item
        intent.putExtra("service_extra_timer_time", ((String) timerSpinner.getSelectedItem()).replace(" Min", ""));
        intent.putExtra("service_extra_name", getRecordName());
        intent.putExtra("service_extra_user_agent", PlayableInfo.getUserAgent(getContext(), station));
        // BIND_AUTO_CREATE creates the service on bind. The binding stays until releaseService
        // unbinds it, at the latest in onDestroy.
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    private void stopRecording() {
        // Undoes each view change startRecording made, in the same order.
        recordButton.setTag("");
        recordButton.setText(R.string.start_rec);
        alreadyRecordedText.setVisibility(View.VISIBLE);
        nameEdit.setEnabled(true);
        stopAnimation();
        // Before the service is connected, onServiceConnected stops it as soon as it comes.
        if (recordService != null) {
            recordService.stopRecording();
        }
        // Stays disabled until releaseService re-enables it, so Rec cannot be pressed again before
        // the binding is let go.
        recordButton.setEnabled(false);
    }

    private void releaseService() {
        // Re-enables Rec after stopRecording disabled it, then detaches the listener and unbinds;
        // recordService must be non-null on entry.
        recordButton.setEnabled(true);
        recordService.setListener(null);
        recordService = null;
        getActivity().unbindService(serviceConnection);
    }

    /**
     * The same connection instance is handed to bindService and unbindService, as unbinding
     * requires.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            // From here on the service reports to this fragment.
            recordService = binder.getService();
            recordService.setListener(RecordDialog.this);
            // Stopped before the connection came.
            if (!"recording".equals(recordButton.getTag())) {
                recordService.stopRecording();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is lost; only the reference is dropped.
            recordService = null;
        }
    };

    @Override
    public void onSizeUpdated(final String size) {
        // Posting to the main looper makes the view change run on the main thread, whatever thread
        // reports the size.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sizeText.setText(size);
            }
        });
    }

    @Override
    public void onTimeUpdated(String time) {
        timeText.setText(time);
    }

    @Override
    public void onRecordingFinished() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Ordinary end of a recording; releasing re-enables Rec and unbinds.
                releaseService();
            }
        });
    }

    @Override
    public void onRecordingFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Order matters: stopRecording resets the views and disables Rec while
                // recordService is still set, then releaseService re-enables Rec and unbinds.
                Toast.makeText(getContext(), "Recording Failed", Toast.LENGTH_LONG).show();
                recordService.setListener(null);
                stopRecording();
                releaseService();
            }
        });
    }
    @Override
    public void onRecordingInterrupted(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Like the failure path, this releases the binding, so the next Rec binds anew.
                // The user is offered the recorded files.
                recordService.setListener(null);
                stopRecording();
                releaseService();
                // Shown after releasing, with the service's message inserted into
                // record_interrupted_details.
                showInterruptedDialog(message);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the listener if a recording outlived the pause.
        if (recordService != null) {
            recordService.setListener(this);
        }
    }

    @Override
    public void onPause() {
        // The service keeps no reference to this fragment as listener until onResume sets it
        // again.
        if (recordService != null) {
            recordService.setListener(null);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A recording still running ends with the screen that holds its binding.
        if (recordService != null) {
            releaseService();
        }
        super.onDestroy();
    }
}
