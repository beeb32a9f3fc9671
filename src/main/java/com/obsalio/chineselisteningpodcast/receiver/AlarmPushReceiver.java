/*
 * Turns a received broadcast's extras into a notification with the given title and content that
 * opens MainActivity when tapped. A type of "new_lesson", in any letter case, adds a type_notify
 * code of 1000 and the feature_id read from the JSON "config" extra. That id also becomes the
 * notification id and the PendingIntent request code. Blank or other types open the main screen
 * with no extras and id 0.
 */
package com.obsalio.chineselisteningpodcast.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays 0 unless a new_lesson config yields a feature_id, so all other notifications share
        // id 0 and replace one another.
        int notificationId = 0;
        Bundle data = intent.getExtras();

        String type = data.getString("type");
        String title = data.getString("title");
        String content = data.getString("content");
        Intent intentg;

        if (StringUtils.isBlank(type)) {
            // default to goto main screen
            intentg = new Intent(context, MainActivity.class);
        } else if (type.equalsIgnoreCase("new_lesson")) {
            // go to lesson details
            intentg = new Intent(context, MainActivity.class);
            // Clears any activities that sit above an existing MainActivity in the task instead of
            // stacking another copy on top.
            intentg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle dataIntent = new Bundle();
            dataIntent.putInt("type_notify", 1000);
            try {
                String notifiData = data.getString("config");
                JSONObject json = new JSONObject(notifiData);
                // If config is not valid JSON or has no feature_id readable as an int, the
                // JSONException is reported and the intent still carries type_notify without a
                // feature_id.
                notificationId = json.getInt("feature_id");
                dataIntent.putInt("feature_id", notificationId);
            } catch (JSONException e) {
                CrashReporter.report(e);
            }
            intentg.putExtras(dataIntent);
        } else {
            // default to goto main screen
            intentg = new Intent(context, MainActivity.class);
        }

        // CONVERT ACTION
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intentg, PendingIntent.FLAG_UPDATE_CURRENT);

        // FLAG_UPDATE_CURRENT on the pending intent lets a later notification with the same id
        // swap in fresh extras; the sound is the device's default notification tone.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.app_icon)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setAutoCancel(true)
                        .setSound(sound)
                        .setContentIntent(pIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // notificationId allows updating the notification later on.
        mNotificationManager.notify(notificationId, mBuilder.build());
    }
}
