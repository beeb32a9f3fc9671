/*
 * Checks that opening MainActivity schedules a reminder from the stored ReminderSetting and
 * records the hour of use. Also checks that the alarm's intent makes AlarmPushReceiver post "Time
 * to listen", and that new-lesson pushes reschedule the reminder only up to maxTimes. Local time
 * is fixed at 20:30 through the default time zone, which is restored afterwards.
 */
package com.obsalio.chineselisteningpodcast.utils.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.fcm.MyFireBaseMessagingService;
import com.obsalio.chineselisteningpodcast.model.config.ReminderSetting;
import com.obsalio.chineselisteningpodcast.receiver.AlarmPushReceiver;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ReminderManagerTest extends AppTestCase {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Edits the reminder part of the stored config through storeConfig. With isEnable 1,
     * pRemindSeconds sets the alarm delay and maxTimes limits how often the alarm is set, as the
     * test relies on.
     */
    private void storeReminder(int isEnable, int maxTimes, int seconds) {
        storeConfig(config -> {
            ReminderSetting reminder = config.getReminderSetting();
            reminder.isEnable = isEnable;
            reminder.maxTimes = maxTimes;
            reminder.pRemindSeconds = seconds;
        });
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The pending reminder (not the push alarm, whose intent carries the push type), or null. */
    private ScheduledAlarm reminder() {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (AlarmPushReceiver.class.getName().equals(intent.getComponent().getClassName()) && !intent.hasExtra("type")) {
                return alarm;
            }
        }
        return null;
    }

    private void push() {
        Intent intent = new Intent(app, MyFireBaseMessagingService.class).putExtra("type", "new_lesson");
        // Builds a fresh service for each push and runs onCreate and one onStartCommand with type
        // new_lesson.
        Robolectric.buildService(MyFireBaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void remindersFollowTheSettingOnOpenAndAfterPushesAndTheHourOfUseIsStored() {
        // Local time 20:30, whatever the machine's clock says.
        long day = 24 * 3600000L;
        // Same fold as in AlarmHourTrackerTest: 20:30 minus the current UTC time of day, kept
        // within half a day either way.
        long offset = ((20 * 3600000L + 1800000L - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        AppPreferences preferences = AppPreferences.getInstance(app);
        preferences.setNotifyEnabled(false);
        storeReminder(1, 2, 3600);
        // Read before the open so the trigger time can be bounded: at least 3600 s later and under
        // 3660 s, leaving a minute for the open itself.
        long opened = System.currentTimeMillis();
        startMain();

        // The open records one use at hour 20, and with only that use the alarm hour is 20.
        int[] hours = new int[24];
        hours[20] = 1;
        assertEquals(new Gson().toJson(hours), preferences.getListHour());
        assertEquals(20, preferences.getAlarmTime());

        ScheduledAlarm reminder = reminder();
        assertTrue(reminder.triggerAtTime >= opened + 3600000L);
        assertTrue(reminder.triggerAtTime < opened + 3660000L);
        new AlarmPushReceiver().onReceive(app, shadowOf(reminder.operation).getSavedIntent());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Time to listen", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Cancelling and then pushing once gives a new reminder; otherwise reminder() returns null
        // and the next line throws. After the second push none is set, matching maxTimes 2
        // counting the one from the open.
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(reminder.operation);
        push();
        alarmManager.cancel(reminder().operation);
        push();
        assertNull(reminder());

        // An open schedules the reminder again even after the limit was reached, and with isEnable
        // 0 an open removes the pending one.
        startMain();
        assertNotNull(reminder());
        storeReminder(0, 2, 3600);
        startMain();
        assertNull(reminder());
    }
}
