/*
 * Shows the timer dialog: a home panel with a button that opens WakeUpAlarmActivity and dismisses,
 * and a button that switches to the sleep-timer panel. The sleep-timer panel lists fixed
 * durations; a tap parses the minute count and reports it to the host through FragmentInterface.
 * When the fragment was created with a positive end time, the panel also runs a one-second
 * countdown and offers a stop button that reports cancellation. The class also holds a wake-up
 * panel that picks a station through SearchStationsActivity, keeps it as a view tag, and computes
 * the hours and minutes until the chosen clock time. The host activity becomes the listener only
 * if it implements FragmentInterface.
 */
package com.telvatro.radiolite.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.SearchStationsActivity;
import com.telvatro.radiolite.activities.WakeUpAlarmActivity;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.AlarmReceiver;
import app.helpers.AnalyticsEvents;

import java.io.Serializable;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class TimerDialogFragment extends DialogFragment {

    /**
     * Sent with the station search request and matched again in onActivityResult.
     */
    private static final int STATION_REQUEST_CODE = 145;
    /**
     * Each entry must begin with its minute count followed by a space, because the item click
     * parses the text before the first space with parseInt.
     */
    private static final String[] TIMER_CHOICES = {"15 minutes", "20 minutes", "30 minutes", "45 minutes", "60 minutes", "90 minutes", "120 minutes"};

    /**
     * Null when the host does not implement FragmentInterface, and again after detach, so every
     * callback is null-checked.
     */
    private FragmentInterface mListener;

    /**
     * Cancelled in onDestroy so that ticks stop updating views once the dialog is gone.
     */
    private CountDownTimer mCountDownTimer;

    private TextView mRemTimeTV;
    private Button mStopTimer;

    /**
     * Bundle key for the sleep timer end time, in epoch milliseconds.
     */
    private static final String FRAGMENT_ARG = "fragment_arg";
    private TextView mTvAlarmStation;
    private TimePicker mTimePicker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_timer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeTimer();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful station pick, the Station extra is stored as the label's tag; the
        // set-alarm handler treats a null tag as "no station chosen". Any other request code or
        // result goes to super.
        if (requestCode == STATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Serializable station = data.getSerializableExtra("station_config");
            mTvAlarmStation.setTag(station);
            Station st = (Station) station;
            mTvAlarmStation.setText(st.getName());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The listener is assigned only when the host implements the interface; otherwise timer
        // picks are not reported anywhere.
        if (context instanceof TimerDialogFragment.FragmentInterface)
            mListener = (TimerDialogFragment.FragmentInterface) context;
    }

    @Override
    public void onDetach() {
        // Cleared so that no click after detach calls back into the old activity.
        mListener = null;
        super.onDetach();
    }

    private void initializeTimer() {
        getView().findViewById(R.id.timer_button_wake_up_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(requireContext(), WakeUpAlarmActivity.class));
                dismiss();
            }
        });

        getView().findViewById(R.id.timer_button_sleep_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUpSleepTimer();
            }
        });
    }

    private void setUpWakeUpAlarm() {
        // Swaps the home panel for the wake-up panel inside the same dialog instead of opening a
        // new screen.
        getView().findViewById(R.id.timer_ll_home).setVisibility(View.GONE);
        getView().findViewById(R.id.timer_rl_wake_up).setVisibility(View.VISIBLE);

        mTimePicker = getView().findViewById(R.id.timer_tp_timer);

        mTvAlarmStation = getView().findViewById(R.id.timer_tv_select_station);
        // Adds the underline flag to the existing paint flags, so the station label looks like a
        // link.
        mTvAlarmStation.setPaintFlags(mTvAlarmStation.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTvAlarmStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchStationsActivity.class);
                startActivityForResult(intent, STATION_REQUEST_CODE);
            }
        });

        Button stopAlarmBtn = getView().findViewById(R.id.timer_button_wu_stop_alarm);
        Button setAlarmBtn = getView().findViewById(R.id.timer_button_wu_set_alarm);

        // If an alarm already exists, the set button reads "update"; otherwise the stop button is
        // tinted red_light.
        boolean isAlarmExists = AlarmReceiver.isAlarmSet(getContext());
        int colorInt = ContextCompat.getColor(getContext(), R.color.red_light);

        if (isAlarmExists) {
            setAlarmBtn.setText(R.string.update_alarm);
        } else {
            stopAlarmBtn.setTextColor(colorInt);
        }

        AlarmReceiver.getSavedStation(getContext());

        stopAlarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmReceiver.cancelAlarm(getContext());
                AnalyticsEvents.logEvent(getContext(), "alarm_cancelled_wake_up");
                dismiss();
                Toast.makeText(getContext(), R.string.cancelled, Toast.LENGTH_LONG).show();
            }
        });

        getView().findViewById(R.id.timer_button_wu_set_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes: with no station chosen, a toast asks for one; if the
                // exact-alarm permission is missing, the settings screen opens and nothing else
                // happens; otherwise the time until the alarm is computed.
                if (mTvAlarmStation.getTag() == null) {
                    Toast.makeText(v.getContext(), "please select a radio station", Toast.LENGTH_LONG).show();
                } else if (needToRequestPermission()) {
                    // -- wait
                } else {
                    Station station = (Station) mTvAlarmStation.getTag();
                    AnalyticsEvents.logEvent(getContext(), "alarm_set_wake_up");
                    int hour = mTimePicker.getCurrentHour();
                    int mins = mTimePicker.getCurrentMinute();

                    Calendar cal = Calendar.getInstance();
                    int currentHour = cal.get(Calendar.HOUR_OF_DAY);

                    // The target moves to tomorrow when the picked time is already past. For
                    // example, at 22:10 picking 07:30 goes to the next day, and so does picking
                    // 07:30 at 07:40. Picking 07:30 at 07:30 stays today.
                    if (currentHour > hour) { // next day
                        cal.add(Calendar.DATE, 1);
                    } else if (currentHour == hour) { // next day if minutes is less
                        int currentMin = cal.get(Calendar.MINUTE);
                        if (currentMin > mins) {
                            cal.add(Calendar.DATE, 1);
                        }
                    }

                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, mins);
                    // Seconds are set to 1, but the milliseconds keep their current value, so the
                    // target falls just after the start of the chosen minute.
                    cal.set(Calendar.SECOND, 1);

                    // For example, at 22:10:00 with a target of 07:30:01 the next day, timeLeft is
                    // 9h20m01s, giving localHour 9 and localMinOfHour 20.
                    long timeLeft = cal.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();

                    long localMinOfHour = TimeUnit.MINUTES.convert(timeLeft, TimeUnit.MILLISECONDS) % 60;
                    long localHour = TimeUnit.HOURS.convert(timeLeft, TimeUnit.MILLISECONDS);

                    dismiss();
                    Toast.makeText(v.getContext(), getString(R.string.alarm_set, String.valueOf(localHour), String.valueOf(localMinOfHour)), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private boolean needToRequestPermission() {
        // From Android S on, scheduling exact alarms needs user consent. Without it, this opens
        // the system settings screen and returns true, so the user must tap set again after
        // granting. Earlier versions always return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);

            if (!alarmManager.canScheduleExactAlarms()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                requireActivity().startActivity(intent);
                return true;
            }
        }
        return false;
    }

    private void setUpSleepTimer() {
        getView().findViewById(R.id.timer_ll_home).setVisibility(View.GONE);
        getView().findViewById(R.id.timer_rl_sleep_timer).setVisibility(View.VISIBLE);

        // Assumes the fragment was created with newInstance so that the arguments exist. An end
        // time of 0 or less means no sleep timer is running, and the countdown views are hidden.
        long endTime = getArguments().getLong(FRAGMENT_ARG);

        mRemTimeTV = getView().findViewById(R.id.timer_remaining_tv);
        mStopTimer = getView().findViewById(R.id.timer_stop_button);

        if (endTime > 0) {
            // The remaining time is the absolute end time minus the current wall-clock time.
            long rem = endTime - (System.currentTimeMillis());
            setRemainingTimeView(rem);
        } else {
            mRemTimeTV.setVisibility(View.GONE);
            mStopTimer.setVisibility(View.GONE);
        }

        getView().findViewById(R.id.timer_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView listView = getView().findViewById(R.id.timer_list_lv);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, TIMER_CHOICES);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, "45 minutes" splits on the space, leaving "45", which is reported
                // as 45.
                String str = TIMER_CHOICES[position];
                String[] split = str.split(" ");
                str = split[0];

                if (mListener != null) mListener.onTimerSelected(Integer.parseInt(str));
                dismiss();
            }
        });
    }

    /**
     * Wires the stop button to report cancellation and close, then starts a countdown that ticks
     * once a second for the given number of milliseconds.
     */
    private void setRemainingTimeView(long time) {

        mStopTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onTimerCancelled();
                dismiss();
            }
        });
        mCountDownTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {

                // For example, 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, shown as
                // "1:02:05"; under an hour, 125,000 ms shows as "02:05".
                long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60;
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60;

                String timeLeft;
                String sMins;
                if (minutes < 10) {
                    sMins = "0" + minutes;
                } else {
                    sMins = String.valueOf(minutes);
                }

                String sSec;
                if (seconds < 10) {
                    sSec = "0" + seconds;
                } else {
                    sSec = String.valueOf(seconds);
                }

                if (hours > 0) {
                    timeLeft = String.format("%s:%s:%s", hours, sMins, sSec);
                } else {
                    timeLeft = String.format("%s:%s", sMins, sSec);
                }

                mRemTimeTV.setText(getString(R.string.sleep_timer_time, timeLeft));
            }

            // When the countdown reaches zero, the remaining-time text and the stop button are
            // hidden together.
            public void onFinish() {
                mRemTimeTV.setVisibility(View.GONE);
                mStopTimer.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * The end time is stored in the arguments Bundle rather than a field, so it survives the
     * fragment being recreated; pass 0 when no timer is running.
     */
    public static TimerDialogFragment newInstance(long endTime) {
        TimerDialogFragment fragment = new TimerDialogFragment();
        Bundle args = new Bundle();
        args.putLong(FRAGMENT_ARG, endTime);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host activity to receive the chosen sleep duration in minutes, or a
     * cancellation of the running timer.
     */
    public interface FragmentInterface {
        void onTimerSelected(int minutes);

        void onTimerCancelled();
    }
}
