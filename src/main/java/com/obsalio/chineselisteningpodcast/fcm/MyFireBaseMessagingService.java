/*
 * Handles incoming Firebase data messages by their "type" field. A "new_app" message parses its
 * JSON "config" for an app_id and, when that app is not installed, posts a notification that opens
 * its store listing. Any other type copies title, content, type and config into a Bundle. When
 * notifications are enabled it schedules a one-shot broadcast to AlarmPushReceiver at the stored
 * alarm hour with a random minute, then it re-applies the reminder schedule from the stored app
 * config. scheduleReminderAlarm cancels the earlier pending broadcast before making a new one.
 */
package com.obsalio.chineselisteningpodcast.fcm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.model.config.ReminderSetting;
import com.obsalio.chineselisteningpodcast.receiver.AlarmPushReceiver;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;
import com.obsalio.chineselisteningpodcast.utils.Logger;
import com.obsalio.chineselisteningpodcast.utils.PermissionUtils;
import com.obsalio.chineselisteningpodcast.utils.alarm.ReminderManager;

import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFireBaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.logInfo("MyFireBaseMsgService", "Data From:" + remoteMessage.getFrom());

        Map<String, String> data = remoteMessage.getData();
        final String type = data.get("type");
        final String title = data.get("title");
        final String content = data.get("content");
        final String configStr = data.get("config");

        // A message without a type cannot be routed, so it is reported with its title for context
        // and dropped.
        if (type == null) {
            CrashReporter.report(new InvalidParameterException("Type is null: " + title));
            return;
        }

        // The match uses equalsIgnoreCase, so "NEW_APP" or "New_App" also take this branch.
        if (type.equalsIgnoreCase("new_app")) {
            try {
                // Missing or bad config JSON or a missing app_id is reported, and no notification
                // is shown.
                if (configStr == null) {
                    throw new JSONException("Config is null: " + title);
                }
                JSONObject config = new JSONObject(configStr);
                final String appId = config.getString("app_id");
                // The notification is posted only when PermissionUtils.isAppInstalled reports the
                // app as absent; otherwise the message has no visible effect.
                if (!PermissionUtils.isAppInstalled(appId, this)) {
                    // The same id serves as the PendingIntent request code and the notification
                    // id, so a later new_app message replaces any notification still shown.
                    final int NOTIFICATION_ID = 100;
                    String url = "http://play.google.com/store/apps/details?id=" + appId +
                            "&referrer=utm_source%3Dlistensp_push";
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    PendingIntent pIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, i,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.mipmap.app_icon)
                                    .setContentTitle(title)
                                    .setContentText(content)
                                    .setAutoCancel(true)
                                    .setSound(soundUri)
                                    .setContentIntent(pIntent);

                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // NOTIFICATION_ID allows you to update the notification later on.
                    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
                }
            } catch (JSONException e) {
                CrashReporter.report(e);
            }

        } else {

            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("content", content);
            bundle.putString("type", type);
            bundle.putString("config", configStr);

            // isNotifyEnabled defaults to true, so the push alarm is scheduled unless the user
            // turned notifications off; the reminder rescheduling below runs either way.
            if (AppPreferences.getInstance(this).isNotifyEnabled()) {
                scheduleReminderAlarm(bundle);
            }

            // Rebuilds the reminder schedule from the config saved in AppPreferences; any failure
            // here, including a bad stored config, is printed and swallowed so message handling
            // still finishes.
            try {
                Logger.logVerbose(getClass().getSimpleName(), "BootReceiver fired!");
                ReminderSetting setting = AppPreferences.getInstance(this).getAppConfig().getReminderSetting();
                ReminderManager reminderMgr = ReminderManager.getInstance(this);
                reminderMgr.setSetting(setting);
                reminderMgr.scheduleAtBoot();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void scheduleReminderAlarm(Bundle extras) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // With flags 0, a matching receiver and request code 0 would return the old PendingIntent
        // with its old extras, because PendingIntent matching ignores extras. Cancelling first
        // forces a fresh one that carries this message's Bundle.
        cancelReminderAlarm(am);

        Intent intent = new Intent(this, AlarmPushReceiver.class);
        intent.putExtras(extras);
        PendingIntent reminderSender = PendingIntent.getBroadcast(this, 0, intent, 0);

        //Create random time
        Calendar calendarSet = Calendar.getInstance();
        Calendar calendarNow = Calendar.getInstance();

        // Set the alarm to start at your desired time
        calendarSet.set(Calendar.HOUR_OF_DAY, AppPreferences.getInstance(this).getAlarmTime());
        Random random = new Random();
        // nextInt(59) picks a minute from 0 to 58 within the stored hour.
        int minuteAlarm = random.nextInt(59);
        calendarSet.set(Calendar.MINUTE, minuteAlarm);
        calendarSet.set(Calendar.SECOND, 0);

        long timeSet = calendarSet.getTimeInMillis();
        long timeNow = calendarNow.getTimeInMillis();
        am.cancel(reminderSender); // This will cancel the alarm given the same pending intent as above

        // Times up to two hours in the past still count for today. With hour 17, minute 20 and now
        // 18:30, 17:20 is inside the window and the RTC alarm fires at once. At 20:00 it moves to
        // 17:20 tomorrow, and from 09:00 the later time today is kept.
        if (timeSet >= timeNow - (1000 * 60 * 120)) { //give it a 2h gap
            am.set(AlarmManager.RTC, timeSet, reminderSender);
        } else {
            // Schedule at next day time
            calendarSet.add(Calendar.DAY_OF_MONTH, 1);
            am.set(AlarmManager.RTC, calendarSet.getTimeInMillis(), reminderSender);
        }
    }

    /**
     * Builds a PendingIntent matching the one scheduleReminderAlarm uses (same receiver, request
     * code 0) and cancels both the alarm and the PendingIntent itself.
     */
    private void cancelReminderAlarm(AlarmManager am) {
        PendingIntent reminderSender = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmPushReceiver.class), 0);
        am.cancel(reminderSender);

        reminderSender.cancel();
    }
}
