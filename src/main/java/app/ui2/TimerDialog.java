/*
 * Offers a dialog with a home panel that either opens the wake-up alarm screen or switches to a
 * sleep timer panel. newInstance stores the current timer's end time, as epoch milliseconds, in
 * the arguments. The sleep timer panel turns that time into a live countdown with a stop button,
 * or hides both when it is zero or less. Picking a duration or stopping reports to a
 * SleepTimerListener, then dismisses. That listener is the host context, but only if it implements
 * the interface. The countdown is cancelled in onDestroy.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.activities.WakeUpAlarmActivity;
import com.telvatro.radiolite.models.Station;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class TimerDialog extends DialogFragment {
    /**
     * Each entry starts with its minute count followed by a space, because the item click handler
     * parses that first word.
     */
    private static final String[] DURATION_OPTIONS = new String[]{
            "15 minutes",
            "20 minutes",
            "30 minutes",
            "45 minutes",
            "60 minutes",
            "90 minutes",
            "120 minutes"
    };
    private SleepTimerListener listener;
    private TextView remainingText;
    private Button stopButton;
    private CountDownTimer countDownTimer;
    private TextView stationNameText;

    public TimerDialog() {
    }

    /**
     * Runs from onViewCreated, so the view exists. The alarm button opens WakeUpAlarmActivity and
     * closes the dialog, while the sleep timer button swaps panels in place.
     */
    private final void setupButtons() {
        getView().findViewById(R.id.timer_button_wake_up_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                startActivity(new Intent(requireContext(), WakeUpAlarmActivity.class));
                dismiss();
            }
        });
        getView().findViewById(R.id.timer_button_sleep_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                showSleepTimerPanel();
            }
        });
    }

    /**
     * endTime is a wall-clock time in milliseconds, since the panel subtracts
     * System.currentTimeMillis() from it. Pass 0 or less when no timer runs.
     */
    public static TimerDialog newInstance(long endTime) {
        TimerDialog dialog = new TimerDialog();
        final Bundle args = new Bundle();
        args.putLong("fragment_arg", endTime);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Takes the milliseconds still left, not an end time, and ticks once per second.
     */
    private final void startCountdown(final long endTime) {
        this.stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (listener != null) {
                    listener.onSleepTimerCancelled();
                }
                dismiss();
            }
        });
        this.countDownTimer = new CountDownTimer(endTime, 1000L) {
            @Override
            public void onFinish() {
                // When the countdown ends the timer is over, so its text and stop button are
                // hidden.
                remainingText.setVisibility(View.GONE);
                stopButton.setVisibility(View.GONE);
            }
            @Override
            public void onTick(long millisUntilFinished) {
                TimeUnit timeUnitMillis = TimeUnit.MILLISECONDS;
                long hours = timeUnitMillis.toHours(millisUntilFinished);
                // Minutes and seconds wrap at 60 and are zero-padded, but hours are not. 3,725,000
                // ms gives 1 h 2 min 5 s, shown as "1:02:05", and 90,000 ms gives "01:30".
                long minutes = timeUnitMillis.toMinutes(millisUntilFinished) % 60;
                long seconds = timeUnitMillis.toSeconds(millisUntilFinished) % 60;
                String minutesString = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
                String time = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
                if (hours > 0) {
                    String hoursString = String.valueOf(hours);
                    time = String.format("%s:%s:%s", hoursString, minutesString, time);
                } else {
                    time = String.format("%s:%s", minutesString, time);
                }
                remainingText.setText(getString(R.string.sleep_timer_time, time));
            }
        }.start();
    }

    private final void showSleepTimerPanel() {
        getView().findViewById(R.id.timer_ll_home).setVisibility(View.GONE);
        getView().findViewById(R.id.timer_rl_sleep_timer).setVisibility(View.VISIBLE);
        long endTime = getArguments().getLong("fragment_arg");
        this.remainingText = (TextView) getView().findViewById(R.id.timer_remaining_tv);
        this.stopButton = (Button) getView().findViewById(R.id.timer_stop_button);
        // A positive end time means a timer is running. The countdown gets the time still left: an
        // end time 90,000 ms ahead starts it at 90,000.
        if (endTime > 0) {
            this.startCountdown(endTime - System.currentTimeMillis());
        } else {
            remainingText.setVisibility(View.GONE);
            stopButton.setVisibility(View.GONE);
        }
        getView().findViewById(R.id.timer_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                dismiss();
            }
        });
        ListView listView = (ListView) getView().findViewById(R.id.timer_list_lv);
        listView.setAdapter(new ArrayAdapter(this.getActivity(), android.R.layout.simple_list_item_1, DURATION_OPTIONS));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> it, View view, int position, long id) {
                // "45 minutes" splits to "45", which reaches the listener as 45. With no listener
                // the choice is dropped and the dialog just closes.
                String duration = DURATION_OPTIONS[position].split(" ")[0];
                if (listener != null) {
                    listener.onSleepTimerSet(Integer.parseInt(duration));
                }
                dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 145 && resultCode == Activity.RESULT_OK) {
            Serializable station = data.getSerializableExtra("station_config");
            stationNameText.setTag(station);
            stationNameText.setText(((Station) station).getName());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements SleepTimerListener gets callbacks. Otherwise listener stays
        // null and the null checks skip them.
        if (context instanceof SleepTimerListener) {
            this.listener = (SleepTimerListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(1, R.style.AppThemeAlertDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_timer, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so its ticks no longer touch this dialog's views after it is
        // destroyed.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Drops the host reference so a detached dialog does not call into it.
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupButtons();
    }

    /**
     * Implemented by the host context. onSleepTimerSet gets the chosen minutes, and
     * onSleepTimerCancelled is sent when the stop button is tapped.
     */
    public interface SleepTimerListener {
        public void onSleepTimerSet(int minutes);

        public void onSleepTimerCancelled();
    }
}
