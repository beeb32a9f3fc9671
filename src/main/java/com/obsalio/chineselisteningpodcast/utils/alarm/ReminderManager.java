/*
 * Singleton that keeps one reminder alarm pending for AlarmPushReceiver, timed by the
 * ReminderSetting passed to setSetting. scheduleOnAppOpen resets the counter kept in preferences
 * and then schedules. scheduleAtBoot schedules without resetting, so its calls draw on the same
 * maxTimes budget. Every alarm uses an equal PendingIntent, so setting one replaces the pending
 * one and cancel removes it. setSetting must run before scheduling, because a null setting cancels
 * the alarm.
 */
package com.obsalio.chineselisteningpodcast.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.model.config.ReminderSetting;
import com.obsalio.chineselisteningpodcast.receiver.AlarmPushReceiver;

/**
 * Sets reminder alarms from the config's reminder_setting: each one fires AlarmPushReceiver
 * pRemindSeconds after it is set, and at most maxTimes are set between two app opens.
 */
public class ReminderManager {
    // Not 0: MyFireBaseMessagingService's push alarm uses request code 0 for the same receiver.
    private static final int REQUEST_CODE = 1;
    private static final String PREFS_NAME = "ReminderManager";
    private static final String KEY_COUNT = "reminder_count";

    private static ReminderManager instance;
    private final Context context;
    private ReminderSetting setting;

    private ReminderManager(Context context) {
        // Keeps the application context, so the long-lived singleton never holds on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public static ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager(context);
        }
        return instance;
    }

    public void setSetting(ReminderSetting setting) {
        this.setting = setting;
    }

    /**
     * Starts the count again and sets the first reminder.
     */
    public void scheduleOnAppOpen() {
        setCount(0);
        scheduleNext();
    }

    /**
     * Sets the next reminder while fewer than maxTimes were set since the app was opened.
     */
    public void scheduleAtBoot() {
        scheduleNext();
    }

    private void scheduleNext() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A missing or disabled setting cancels any pending reminder instead of leaving it to
        // fire.
        if (setting == null || setting.isEnable != 1) {
            am.cancel(getReminderIntent());
            return;
        }
        int count = getPrefs().getInt(KEY_COUNT, 0);
        // With maxTimes 3, an app open sets the count to 1, two later calls raise it to 2 and 3,
        // and a fourth call schedules nothing until the next app open.
        if (count < setting.maxTimes) {
            // 1000L makes the product long, so large pRemindSeconds values do not overflow int.
            // RTC does not wake a sleeping device.
            long triggerAt = System.currentTimeMillis() + setting.pRemindSeconds * 1000L;
            am.set(AlarmManager.RTC, triggerAt, getReminderIntent());
            setCount(count + 1);
        }
    }

    private PendingIntent getReminderIntent() {
        Intent intent = new Intent(context, AlarmPushReceiver.class);
        intent.putExtra("title", context.getString(R.string.reminder_title));
        intent.putExtra("content", context.getString(R.string.reminder_content));
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setCount(int count) {
        getPrefs().edit().putInt(KEY_COUNT, count).apply();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
