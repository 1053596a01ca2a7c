package com.telvatro.radiolite.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.helpers.PendingIntentFlags;

import com.google.gson.Gson;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.models.Alarm;
import com.telvatro.radiolite.models.Station;

import java.util.Calendar;

/**
 * The single wake-up alarm: keeps it and its station in the default SharedPreferences (JSON),
 * schedules it as an exact AlarmManager alarm aimed at this receiver, and when it fires makes the
 * station the current playable and starts RadioService with its play action. A recurring alarm
 * is then scheduled for its next day.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String KEY_ALARM = "key_wake_up_alarm";
    private static final String KEY_STATION = "key_wake_up_alarm_station";

    @Override
    public void onReceive(Context context, Intent intent) {
        Station station = getSavedStation(context);
        if (station != null) {
            PlaybackController.getInstance().selectPlayable(context, station);
        }
        ContextCompat.startForegroundService(context, new Intent(context, RadioService.class).setAction(RadioService.ACTION_PLAY));

        Alarm alarm = getSavedAlarm(context);
        if (alarm != null && alarm.isRecurring()) {
            scheduleAlarm(context, alarm);
        } else {
            cancelAlarm(context);
        }
    }

    public static Alarm getSavedAlarm(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_ALARM, "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Alarm.class);
    }

    public static Station getSavedStation(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_STATION, "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Station.class);
    }

    public static void saveStation(Context context, Station station) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_STATION, new Gson().toJson(station)).apply();
    }

    private static void saveAlarm(Context context, Alarm alarm) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(KEY_ALARM, new Gson().toJson(alarm)).apply();
    }

    /**
     * Sets alarm.timeInMilliSec to the next hourOfDay:minute still ahead: today or tomorrow, or
     * for a recurring alarm the first selected weekday from today on (up to the same weekday next
     * week), then saves the alarm and schedules it.
     */
    public static void scheduleAlarm(Context context, Alarm alarm) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHourOfDay());
        calendar.set(Calendar.MINUTE, alarm.getMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            if (calendar.getTimeInMillis() > now && (!alarm.isRecurring() || isDaySelected(alarm, calendar.get(Calendar.DAY_OF_WEEK)))) {
                break;
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarm.setTimeInMilliSec(calendar.getTimeInMillis());
        alarm.setActive(true);
        saveAlarm(context, alarm);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm.getTimeInMilliSec(),
                PendingIntent.getBroadcast(context, 0, alarmIntent(context), PendingIntentFlags.INSTANCE.getPendingFlags()));
    }

    /**
     * Removes the scheduled alarm; the saved alarm stays (inactive) so the screen shows its time.
     */
    public static void cancelAlarm(Context context) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent(context), PendingIntentFlags.INSTANCE.getLookupFlags());
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            pendingIntent.cancel();
        }
        Alarm alarm = getSavedAlarm(context);
        if (alarm != null) {
            alarm.setActive(false);
            saveAlarm(context, alarm);
        }
    }

    /**
     * True while the alarm's PendingIntent exists, that is from scheduleAlarm until it is
     * cancelled or a one-off alarm has fired.
     */
    public static boolean isAlarmSet(Context context) {
        return PendingIntent.getBroadcast(context, 0, alarmIntent(context), PendingIntentFlags.INSTANCE.getLookupFlags()) != null;
    }

    private static Intent alarmIntent(Context context) {
        return new Intent(context, AlarmReceiver.class);
    }

    private static boolean isDaySelected(Alarm alarm, int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return alarm.getSunday();
            case Calendar.MONDAY:
                return alarm.getMonday();
            case Calendar.TUESDAY:
                return alarm.getTuesday();
            case Calendar.WEDNESDAY:
                return alarm.getWednesday();
            case Calendar.THURSDAY:
                return alarm.getThursday();
            case Calendar.FRIDAY:
                return alarm.getFriday();
            default:
                return alarm.getSaturday();
        }
    }
}
