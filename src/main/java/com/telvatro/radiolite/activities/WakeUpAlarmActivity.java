/*
 * Edits and schedules a single wake-up alarm that plays a radio station. onCreate loads the saved
 * alarm and station from AlarmReceiver, falling back to a new Alarm and to RadioManager's default
 * station, then fills the views and wires every listener. The time arrives through onTimeSet and
 * the station through the result of SearchStationsActivity, and both are held in fields. Day
 * toggles write straight into the shared alarm object, and refreshDayIcons repaints the day
 * circles after each one. saveAlarm checks the inputs, asks for exact-alarm permission, copies the
 * time into the alarm and hands it to AlarmReceiver to schedule.
 */
package com.telvatro.radiolite.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.helpers.AnalyticsEvents;

import base.BaseActivity;

import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Alarm;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.AlarmReceiver;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The activity is its own TimePickerDialog callback, so the picked time reaches onTimeSet with no
 * separate listener object.
 */
public final class WakeUpAlarmActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener {
    /**
     * Assigned in onCreate before any listener is attached, so every handler can use it without a
     * null check. Day flags change here as soon as they are tapped, but hour, minute and
     * recurrence are written only in saveAlarm.
     */
    private Alarm alarm;
    private Station selectedStation;
    /**
     * Null until a time is picked or a saved alarm supplies one. saveAlarm refuses to schedule
     * while either this or selectedMinute is null.
     */
    private Integer selectedHour;
    private Integer selectedMinute;

    /**
     * Each view is looked up on the first getValue and cached after that, so none of these may be
     * read before setContentView runs in onCreate.
     */
    private final Lazy selectTimeCard = LazyKt.lazy(() -> (CardView) findViewById(R.id.wake_up_alarm_select_time_cv));
    private final Lazy selectRadioCard = LazyKt.lazy(() -> (CardView) findViewById(R.id.wake_up_alarm_select_radio_cv));
    private final Lazy repeatCard = LazyKt.lazy(() -> (CardView) findViewById(R.id.wake_up_alarm_repeat_cv));
    private final Lazy repeatDaysLayout = LazyKt.lazy(() -> (LinearLayout) findViewById(R.id.wake_up_alarm_repeat_ll_days));
    private final Lazy buttonOn = LazyKt.lazy(() -> (Button) findViewById(R.id.wake_up_alarm_button_on));
    private final Lazy buttonOff = LazyKt.lazy(() -> (Button) findViewById(R.id.wake_up_alarm_button_off));
    private final Lazy selectRadioText = LazyKt.lazy(() -> (TextView) findViewById(R.id.wake_up_alarm_select_radio_tv));
    private final Lazy selectRadioArrow = LazyKt.lazy(() -> (ImageView) findViewById(R.id.wake_up_alarm_select_radio_iv_arrow));
    private final Lazy sundayView = LazyKt.lazy(() -> (TextView) findViewById(R.id.sunday));
    private final Lazy mondayView = LazyKt.lazy(() -> (TextView) findViewById(R.id.monday));
    private final Lazy tuesdayView = LazyKt.lazy(() -> (TextView) findViewById(R.id.tuesday));
    private final Lazy wednesdayView = LazyKt.lazy(() -> (TextView) findViewById(R.id.wednesday));
    private final Lazy thursdayView = LazyKt.lazy(() -> (TextView) findViewById(R.id.thursday));
    private final Lazy fridayView = LazyKt.lazy(() -> (TextView) findViewById(R.id.friday));
    private final Lazy saturdayView = LazyKt.lazy(() -> (TextView) findViewById(R.id.saturday));
    private final ActivityResultLauncher<Intent> resultLauncher;

    public WakeUpAlarmActivity() {
        // Registered in the constructor because the launcher must exist before the activity
        // reaches its created state. Results are routed to onStationResult.
        this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onStationResult(this, result));
    }

    /**
     * Flips the Saturday flag and repaints. A second tap restores the previous state.
     */
    private static final void toggleSaturday(WakeUpAlarmActivity activity, View view) {
        activity.alarm.setSaturday(!activity.alarm.getSaturday());
        activity.refreshDayIcons();
    }

    /**
     * Red marks a selected day and grey an unselected one. Called after every toggle and once from
     * bindClickListeners, so days loaded from a saved alarm show correctly when the screen opens.
     */
    private final void refreshDayIcons() {
        if (this.alarm.getSunday())
            getSundayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_red));
        else
            getSundayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_grey));

        if (this.alarm.getMonday())
            getMondayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_red));
        else
            getMondayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_grey));

        if (this.alarm.getTuesday())
            getTuesdayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_red));
        else
            getTuesdayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_grey));

        if (this.alarm.getWednesday())
            getWednesdayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_red));
        else
            getWednesdayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_grey));

        if (this.alarm.getThursday())
            getThursdayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_red));
        else
            getThursdayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_grey));

        if (this.alarm.getFriday())
            getFridayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_red));
        else
            getFridayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_grey));

        if (this.alarm.getSaturday())
            getSaturdayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_red));
        else
            getSaturdayView().setBackground(ContextCompat.getDrawable(this, R.drawable.ic_circle_grey));
    }

    /**
     * Follows the device's 12/24-hour setting. For example, 19:05 shows as "19:05" or as "07:05
     * PM", with the AM/PM text depending on the default locale.
     */
    private final String formatTime(Date date) {
        String format;
        if (DateFormat.is24HourFormat(this)) {
            format = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        } else {
            format = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
        }
        return format;
    }

    /**
     * Each getter casts the cached lazy value to its widget type. Calling any of them triggers the
     * first lookup.
     */
    private final TextView getFridayView() {
        return (TextView) this.fridayView.getValue();
    }

    private final ImageView getSelectRadioArrow() {
        return (ImageView) this.selectRadioArrow.getValue();
    }

    private final LinearLayout getRepeatDaysLayout() {
        return (LinearLayout) this.repeatDaysLayout.getValue();
    }

    private final TextView getMondayView() {
        return (TextView) this.mondayView.getValue();
    }

    private final TextView getSaturdayView() {
        return (TextView) this.saturdayView.getValue();
    }

    private final TextView getSundayView() {
        return (TextView) this.sundayView.getValue();
    }

    private final TextView getThursdayView() {
        return (TextView) this.thursdayView.getValue();
    }

    private final TextView getTuesdayView() {
        return (TextView) this.tuesdayView.getValue();
    }

    private final Button getButtonOff() {
        return (Button) this.buttonOff.getValue();
    }

    private final Button getButtonOn() {
        return (Button) this.buttonOn.getValue();
    }

    private final TextView getSelectRadioText() {
        return (TextView) this.selectRadioText.getValue();
    }

    private final TextView getWednesdayView() {
        return (TextView) this.wednesdayView.getValue();
    }

    // Opens the exact alarm settings if exact alarms are not allowed; returns true in that case.
    private final boolean requestExactAlarmPermission() {
        AlarmManager alarmManager;
        // Exact-alarm permission only exists from Android 12 (S), so older versions skip the check
        // and saving goes ahead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }
        Object systemService = getSystemService(Context.ALARM_SERVICE);
        if (systemService instanceof AlarmManager) {
            alarmManager = (AlarmManager) systemService;
        } else {
            alarmManager = null;
        }
        // A missing service, or permission already granted, also lets saving go ahead.
        if (alarmManager == null || alarmManager.canScheduleExactAlarms()) {
            return false;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // Returning true tells saveAlarm to stop without scheduling anything.
        startActivity(intent);
        return true;
    }

    private static final void onRepeatToggled(WakeUpAlarmActivity activity, CompoundButton buttonView, boolean isChecked) {
        // Hiding the row does not clear the day flags.
        activity.getRepeatDaysLayout().setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    private static final void onCancelClicked(WakeUpAlarmActivity activity, View view) {
        // The button label, set in onCreate from AlarmReceiver.isAlarmSet, decides the action. An
        // alarm is cancelled only when the label reads "turn off". Otherwise the screen simply
        // closes and leaves any stored alarm alone.
        if (activity.getButtonOff().getText().toString().equals(activity.getString(R.string.turn_off_alarm))) {
            Toast.makeText(activity, activity.getString(R.string.cancelled), Toast.LENGTH_LONG).show();
            AlarmReceiver.cancelAlarm(activity);
        }
        activity.finish();
    }

    private static final void onSetClicked(WakeUpAlarmActivity activity, View view) {
        // The screen closes only once saveAlarm has scheduled the alarm; otherwise it stays open
        // beside the prompt toast, with what was entered.
        if (activity.saveAlarm()) {
            activity.finish();
        }
    }

    private static final void openStationPicker(WakeUpAlarmActivity activity, View view) {
        // The chosen station comes back through resultLauncher to onStationResult.
        activity.resultLauncher.launch(new Intent(activity, SearchStationsActivity.class));
    }

    private static final void openTimePicker(WakeUpAlarmActivity activity, View view) {
        Calendar calendar = Calendar.getInstance();
        // The dialog opens on the previous pick, or on the current time if nothing was picked.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, activity, activity.selectedHour != null ? activity.selectedHour.intValue() : calendar.get(Calendar.HOUR_OF_DAY), activity.selectedMinute != null ? activity.selectedMinute.intValue() : calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));
        timePickerDialog.show();
    }

    /**
     * Accepts only RESULT_OK with a Station under "station_config". A missing intent, a missing
     * extra or another type leaves the current selection unchanged. The station is stored through
     * AlarmReceiver at once, even if the alarm is never saved.
     */
    private static final void onStationResult(WakeUpAlarmActivity activity, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            Object serializableExtra = data != null ? data.getSerializableExtra("station_config") : null;
            Station station = serializableExtra instanceof Station ? (Station) serializableExtra : null;
            if (station != null) {
                activity.selectedStation = station;
                activity.getSelectRadioArrow().setVisibility(View.GONE);
                activity.getSelectRadioText().setVisibility(View.VISIBLE);
                activity.getSelectRadioText().setText(station.getName());
                AlarmReceiver.saveStation(activity, station);
            }
        }
    }

    /**
     * Checks run in a fixed order: time first, then station, then permission. The first failing
     * check shows its prompt, or opens settings. Returns true only after the alarm has been
     * scheduled.
     */
    private final boolean saveAlarm() {
        String prompt;
        if (this.selectedHour != null && this.selectedMinute != null) {
            if (this.selectedStation == null) {
                prompt = getString(R.string.select_radio_station);
            } else {
                // When the settings screen is opened, nothing is saved or scheduled. The screen
                // stays, so the user taps again after granting.
                if (requestExactAlarmPermission()) {
                    return false;
                }
                AnalyticsEvents.logEvent(this, "alarm_set_wake_up");
                this.alarm.setHourOfDay(this.selectedHour);
                this.alarm.setMinute(this.selectedMinute);
                // The repeat switch's state is read through the visibility of the days row, which
                // onRepeatToggled and onCreate keep in step with the switch.
                if (getRepeatDaysLayout().getVisibility() == View.VISIBLE) {
                    Alarm alarm = this.alarm;
                    // Recurring only when at least one day is selected
                    alarm.setRecurring(alarm.getSunday() || alarm.getMonday() || alarm.getTuesday()
                            || alarm.getWednesday() || alarm.getThursday() || alarm.getFriday()
                            || alarm.getSaturday());
                } else {
                    this.alarm.setRecurring(false);
                }
                // The station is stored before scheduling, so the stored station matches the one
                // chosen on this screen.
                AlarmReceiver.saveStation(this, this.selectedStation);
                AlarmReceiver.scheduleAlarm(this, this.alarm);
                String message;
                if (this.alarm.isRecurring()) {
                    message = getString(R.string.alarm_set_recurring, formatTime(new Date(this.alarm.getTimeInMilliSec())));
                } else {
                    // The delay is computed from the alarm's own time. For example, 34,200,000 ms
                    // gives 9 hours and 570 % 60 = 30 minutes. Hours are not reduced modulo
                    // anything, and both values round down, so 59 seconds left shows as 0 hours
                    // and 0 minutes.
                    long timeLeft = this.alarm.getTimeInMilliSec() - Calendar.getInstance().getTimeInMillis();
                    long minutes = TimeUnit.MINUTES.convert(timeLeft, TimeUnit.MILLISECONDS) % 60;
                    message = getString(R.string.alarm_set, String.valueOf(TimeUnit.HOURS.convert(timeLeft, TimeUnit.MILLISECONDS)), String.valueOf(minutes));
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                return true;
            }
        } else {
            prompt = getString(R.string.select_time);
        }
        Toast.makeText(this, prompt, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Both selectedHour and selectedMinute must be non-null, because unboxing a null throws.
     * Today's date is used only as a carrier for formatting, and the seconds value is not shown
     * because the format omits it.
     */
    private final void updateTimeLabel() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, this.selectedHour.intValue());
        calendar.set(Calendar.MINUTE, this.selectedMinute.intValue());
        calendar.set(Calendar.SECOND, 1);
        ((TextView) findViewById(R.id.wake_up_alarm_select_time_tv)).setText(formatTime(calendar.getTime()));
    }

    /**
     * Wires the seven day circles to their toggles, then paints them once from the alarm's current
     * flags. The alarm must already be assigned when this runs.
     */
    private final void bindClickListeners() {
        getSundayView().setOnClickListener(view -> toggleSunday(this, view));

        getMondayView().setOnClickListener(view -> toggleMonday(this, view));

        getTuesdayView().setOnClickListener(view -> toggleTuesday(this, view));

        getWednesdayView().setOnClickListener(view -> toggleWednesday(this, view));

        getThursdayView().setOnClickListener(view -> toggleThursday(this, view));

        getFridayView().setOnClickListener(view -> toggleFriday(this, view));

        getSaturdayView().setOnClickListener(view -> toggleSaturday(this, view));

        refreshDayIcons();
    }

    private static final void toggleSunday(WakeUpAlarmActivity activity, View view) {
        activity.alarm.setSunday(!activity.alarm.getSunday());
        activity.refreshDayIcons();
    }

    private static final void toggleMonday(WakeUpAlarmActivity activity, View view) {
        activity.alarm.setMonday(!activity.alarm.getMonday());
        activity.refreshDayIcons();
    }

    private static final void toggleTuesday(WakeUpAlarmActivity activity, View view) {
        activity.alarm.setTuesday(!activity.alarm.getTuesday());
        activity.refreshDayIcons();
    }

    private static final void toggleWednesday(WakeUpAlarmActivity activity, View view) {
        activity.alarm.setWednesday(!activity.alarm.getWednesday());
        activity.refreshDayIcons();
    }

    private static final void toggleThursday(WakeUpAlarmActivity activity, View view) {
        activity.alarm.setThursday(!activity.alarm.getThursday());
        activity.refreshDayIcons();
    }

    private static final void toggleFriday(WakeUpAlarmActivity activity, View view) {
        activity.alarm.setFriday(!activity.alarm.getFriday());
        activity.refreshDayIcons();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wake_up_alarm);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.wake_up_alarm));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The time label is filled only when a saved alarm exists. Otherwise it keeps its layout
        // text until a time is picked.
        Alarm savedAlarm = AlarmReceiver.getSavedAlarm(this);
        if (savedAlarm != null) {
            this.selectedHour = savedAlarm.getHourOfDay();
            this.selectedMinute = savedAlarm.getMinute();
            updateTimeLabel();
        }
        if (savedAlarm == null) {
            savedAlarm = new Alarm();
        }
        this.alarm = savedAlarm;
        Station station = AlarmReceiver.getSavedStation(this);
        // With no stored station the default one is used. If that is also null, the arrow stays
        // visible and saveAlarm will prompt for a station.
        if (station == null) {
            station = RadioManager.getInstance().getDefaultStation(this);
        }
        this.selectedStation = station;
        if (station != null) {
            getSelectRadioArrow().setVisibility(View.GONE);
            getSelectRadioText().setVisibility(View.VISIBLE);
            getSelectRadioText().setText(station.getName());
        }
        Switch repeatSwitch = findViewById(R.id.wake_up_alarm_repeat_switch);

        // The switch is checked before its listener is attached, so the days row is made visible
        // by hand here rather than through onRepeatToggled.
        if (this.alarm.isRecurring()) {
            repeatSwitch.setChecked(true);
            getRepeatDaysLayout().setVisibility(View.VISIBLE);
        }
        repeatSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onRepeatToggled(this, buttonView, isChecked);
        });
        // These labels choose between the two branches of onCancelClicked, so changing them
        // changes what the off button does.
        if (AlarmReceiver.isAlarmSet(this)) {
            getButtonOff().setText(R.string.turn_off_alarm);
            getButtonOn().setText(R.string.update_alarm);
        } else {
            getButtonOff().setText(R.string.cancel);
            getButtonOn().setText(R.string.turn_on_alarm);
        }
        getButtonOff().setOnClickListener(view -> {
            onCancelClicked(this, view);
        });
        getButtonOn().setOnClickListener(view -> {
            onSetClicked(this, view);
        });
        findViewById(R.id.wake_up_alarm_select_radio_ll).setOnClickListener(view -> {
            openStationPicker(this, view);
        });
        findViewById(R.id.wake_up_alarm_select_time_ll).setOnClickListener(view -> {
            openTimePicker(this, view);
        });
        // Runs last, after the alarm field is set, because both the toggles and refreshDayIcons
        // read it.
        bindClickListeners();
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Only the pending selection and the label change here. The alarm object receives the time
        // when saveAlarm runs.
        this.selectedHour = hourOfDay;
        this.selectedMinute = minute;
        updateTimeLabel();
    }
}
