/*
 * Checks the wake-up alarm screen end to end on the sample catalogue. The set helper fills
 * WakeUpAlarmActivity in a fixed order: the time through onTimeSet, the station through the search
 * screen's result, the repeat days through their toggles, and finally the set button. Each test
 * then reads back the shadow AlarmManager, the latest toast and what AlarmReceiver reports as
 * saved. Exact-alarm scheduling is allowed in setUp and withdrawn only in the refusal test. The
 * last test fires the alarm, replays the service intent it produced into a bound RadioService, and
 * polls the media session until it reports playing.
 */
package com.telvatro.radiolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.Switch;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;
import com.telvatro.radiolite.activities.WakeUpAlarmActivity;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.models.Station;
import com.telvatro.radiolite.service.AlarmReceiver;
import com.telvatro.radiolite.service.RadioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** The wake-up alarm screen (set, refuse, cancel) and the alarm firing into RadioService. */
@RunWith(RobolectricTestRunner.class)
public class WakeUpAlarmTest {

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from SUNDAY = 1 to SATURDAY = 7, so slot 0 is
     * only a placeholder and DAYS[Calendar.MONDAY] is R.id.monday.
     */
    private static final int[] DAYS = {0, R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday,
            R.id.thursday, R.id.friday, R.id.saturday};
    /**
     * One day is 86,400,000 ms. A one-off alarm whose time of day has already passed is expected
     * exactly this far after that time.
     */
    private static final long DAY = 24 * 3600_000L;

    private Application app;
    private Station station;
    /**
     * Shadow of the system AlarmManager. It is read for the next scheduled alarm and used to fire
     * alarms by hand.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This resets every singleton and reloads sample-database.json, so getAllStations().get(0)
        // is the same station in every test.
        TestSupport.loadCatalogue(app);
        station = (Station) RadioManager.getInstance().getAllStations().get(0);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Exact alarms are allowed by default; missingTimeStationOrExactAlarmGrantSchedulesNothing
        // switches the grant off and then back on.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /** Opens the screen, picks the time and the station (through the search screen) when given, and the days; taps set. */
    private WakeUpAlarmActivity set(Calendar time, Station pick, int... days) {
        WakeUpAlarmActivity activity = Robolectric.buildActivity(WakeUpAlarmActivity.class).setup().get();
        if (time != null) {
            // The picker argument is null because no time dialog is opened; only the hour and
            // minute are passed.
            activity.onTimeSet(null, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        }
        if (pick != null) {
            // Tapping the station row starts the search screen for a result. The test answers that
            // request itself with RESULT_OK and the station under "station_config".
            activity.findViewById(R.id.wake_up_alarm_select_radio_ll).performClick();
            Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("station_config", pick));
        }
        if (days.length > 0) {
            ((Switch) activity.findViewById(R.id.wake_up_alarm_repeat_switch)).setChecked(true);
            for (int day : days) {
                activity.findViewById(DAYS[day]).performClick();
            }
        }
        // The set button is tapped last, so its checks see every input made above.
        activity.findViewById(R.id.wake_up_alarm_button_on).performClick();
        return activity;
    }

    /** An hour ago, to the minute: its next occurrence is tomorrow. */
    private static Calendar anHourAgo() {
        // At 09:42:17.500 this yields 08:42:00.000, and the expected trigger is 08:42:00.000
        // tomorrow. Just after midnight the hour falls on yesterday, and adding DAY still gives
        // the next occurrence.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, -1);
        // Seconds and milliseconds are zeroed so the value can equal a trigger built only from
        // hour and minute.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time;
    }

    @Test
    public void oneOffAlarmIsScheduledForTomorrowAndToldHowFarAway() {
        Calendar time = anHourAgo();
        set(time, station);

        long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The trigger must equal the chosen time plus exactly one day, to the millisecond.
        assertEquals(time.getTimeInMillis() + DAY, trigger);
        // The toast shows whole hours and the leftover minutes. For example, left = 82,799,990 ms
        // gives 82,799,990 / 3,600,000 = 22 hours and 1,379 % 60 = 59 minutes.
        long left = trigger - System.currentTimeMillis();
        assertEquals(app.getString(R.string.alarm_set, String.valueOf(left / 3600_000), String.valueOf(left / 60_000 % 60)),
                ShadowToast.getTextOfLatestToast());
        assertTrue(AlarmReceiver.isAlarmSet(app));
        // The saved station is compared by code, because the receiver hands back its own Station
        // object.
        assertEquals(station.getCode(), AlarmReceiver.getSavedStation(app).getCode());
    }

    @Test
    public void recurringAlarmWaitsForTheChosenDayAndStaysSetWhenFired() {
        Calendar time = anHourAgo();
        // The chosen weekday is two days ahead of the alarm time. Today has already passed, and
        // tomorrow is not a chosen day, so the trigger must land on that day itself.
        Calendar day = (Calendar) time.clone();
        day.add(Calendar.DAY_OF_MONTH, 2);
        set(time, station, day.get(Calendar.DAY_OF_WEEK));

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(day.getTimeInMillis(), alarm.triggerAtTime);
        // The toast's clock follows the device's 12- or 24-hour setting, for example "08:42" or
        // "08:42 AM".
        String clock = DateFormat.is24HourFormat(app) ? "HH:mm" : "hh:mm a";
        assertEquals(app.getString(R.string.alarm_set_recurring, new SimpleDateFormat(clock, Locale.getDefault()).format(day.getTime())),
                ShadowToast.getTextOfLatestToast());

        // After a recurring alarm fires, it still counts as set and exactly one alarm remains
        // scheduled.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AlarmReceiver.isAlarmSet(app));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void missingTimeStationOrExactAlarmGrantSchedulesNothing() {
        // The screen stays open with what was entered.
        assertFalse(set(anHourAgo(), null).isFinishing());
        // With a time but no station, the station prompt is the toast; the next call has a station
        // but no time.
        assertEquals(app.getString(R.string.select_radio_station), ShadowToast.getTextOfLatestToast());
        assertFalse(set(null, station).isFinishing());
        assertEquals(app.getString(R.string.select_time), ShadowToast.getTextOfLatestToast());

        // Without the grant, tapping set opens the system's exact-alarm request instead of
        // scheduling anything.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        WakeUpAlarmActivity activity = set(anHourAgo(), station);
        assertEquals("android.settings.REQUEST_SCHEDULE_EXACT_ALARM", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(AlarmReceiver.isAlarmSet(app));
        // Back from the grant, the same screen sets it.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The same activity is still open, so a second tap after the grant schedules the alarm and
        // closes the screen.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.wake_up_alarm_button_on).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(AlarmReceiver.isAlarmSet(app));
    }

    @Test
    public void turningTheAlarmOffCancelsIt() {
        set(anHourAgo(), station);
        // Reopening the screen while an alarm is set labels the set button as an update.
        WakeUpAlarmActivity activity = Robolectric.buildActivity(WakeUpAlarmActivity.class).setup().get();
        assertEquals(app.getString(R.string.update_alarm), ((Button) activity.findViewById(R.id.wake_up_alarm_button_on)).getText());

        // The off button cancels the scheduled alarm, clears the saved state, says so in a toast
        // and closes the screen.
        activity.findViewById(R.id.wake_up_alarm_button_off).performClick();
        assertEquals(app.getString(R.string.cancelled), ShadowToast.getTextOfLatestToast());
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(AlarmReceiver.isAlarmSet(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firedAlarmPlaysTheSavedStation() throws Exception {
        // A 60 s WAV served on loopback gives the player real audio to decode.
        station.setStreamURL(TestSupport.startStreamServer(60) + "/tone.wav");
        set(anHourAgo(), station);
        // Clearing the playable ensures the assertion below can only pass if the alarm itself
        // selected the saved station.
        PlaybackController.getInstance().setPlayable(null);

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(station.getCode(), ((Station) PlaybackController.getInstance().getPlayable(app)).getCode());
        // The fired alarm starts RadioService with an intent, and that same intent is replayed
        // into the service below.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(RadioService.class.getName(), play.getComponent().getClassName());
        // A one-off alarm no longer counts as set once it has fired.
        assertFalse(AlarmReceiver.isAlarmSet(app));

        // The service, as Android would start it, plays the station.
        RadioService service = TestSupport.bindRadioService();
        service.onStartCommand(play, 0, 1);
        MediaControllerCompat controller = new MediaControllerCompat(app, service.getSessionToken());
        // The loop polls at most 400 times, advancing the main looper 100 ms per round (up to 40
        // s) and sleeping 5 ms of real time so the player's background work can progress.
        for (int i = 0; i < 400 && controller.getPlaybackState().getState() != PlaybackStateCompat.STATE_PLAYING; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        service.onDestroy();
    }
}
