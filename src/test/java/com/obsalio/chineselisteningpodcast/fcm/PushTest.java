/*
 * Tests how MyFireBaseMessagingService handles pushes and how their notifications open the app.
 * push turns key/value pairs into intent extras and starts the service, and the tests then inspect
 * FirebaseCrash reports, NotificationManager and AlarmManager. A push without a type or config is
 * reported and dropped. A new_app push shows a store notification unless that package is
 * installed. A new_lesson push sets an alarm for AlarmPushReceiver, whose notification, when
 * passed to MainActivity, switches to the category screen.
 */
package com.obsalio.chineselisteningpodcast.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.activity.fragment.listsong.SubCategoryFragment;
import com.obsalio.chineselisteningpodcast.activity.fragment.other.SettingFragment;
import com.obsalio.chineselisteningpodcast.receiver.AlarmPushReceiver;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.security.InvalidParameterException;
import java.util.List;

public class PushTest extends AppTestCase {
    /**
     * The config a new_app push needs; app_id names the advertised package.
     */
    private static final String NEW_APP = "{\"app_id\": \"com.example.hsk\"}";

    /**
     * The arguments must alternate key and value; an odd count runs past the array's end.
     */
    private void push(String... data) {
        Intent intent = new Intent(app, MyFireBaseMessagingService.class);
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // The assertions that follow each call expect the push's effects to be in place once
        // startCommand returns.
        Robolectric.buildService(MyFireBaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** The alarm the push set (its intent carries the push type), or null. */
    private Intent pushAlarm() {
        // The push alarm is the one whose intent has a "type" extra; other scheduled alarms are
        // ignored.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.hasExtra("type")) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void newAppPushShowsAStoreNotificationUnlessInstalledAndAnUntypedPushIsDropped() {
        // A push with no type is reported as an InvalidParameterException that names the push
        // title. It posts nothing and sets no alarm.
        push("title", "Untyped", "content", "No type");
        List<Object> given = FirebaseCrash.getGiven();
        Object reported = given.get(given.size() - 1);
        assertTrue(reported instanceof InvalidParameterException);
        assertEquals("Type is null: Untyped", ((Exception) reported).getMessage());
        assertEquals(0, notifications().size());
        assertNull(pushAlarm());

        push("type", "new_app", "title", "HSK Words", "content", "Try our new app");
        given = FirebaseCrash.getGiven();
        // A new_app push without config is also reported by title and dropped.
        assertEquals("Config is null: HSK Words", ((Exception) given.get(given.size() - 1)).getMessage());
        assertEquals(0, notifications().size());
        push("type", "new_app", "title", "HSK Words", "content", "Try our new app", "config", NEW_APP);
        assertEquals(1, notifications().size());
        Notification store = notifications().get(0);
        assertEquals("HSK Words", title(store));
        // The store intent targets the app_id from the config and carries a referrer tag.
        assertEquals("http://play.google.com/store/apps/details?id=com.example.hsk&referrer=utm_source%3Dlistensp_push",
                shadowOf(store.contentIntent).getSavedIntent().getDataString());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.hsk";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Once the advertised package is installed, the same push posts no notification.
        shadowOf(app.getPackageManager()).installPackage(installed);
        push("type", "new_app", "title", "HSK Words", "content", "Try our new app", "config", NEW_APP);
        assertEquals(0, notifications().size());
    }

    @Test
    public void lessonPushSetsAnAlarmWhoseNotificationOpensTheCategory() {
        String[] lessonPush = {"type", "new_lesson", "title", "New lesson", "content", "Weekend Plans",
                "config", "{\"feature_id\": 0}"};
        // With notifications turned off in preferences, a lesson push sets no alarm.
        AppPreferences.getInstance(app).setNotifyEnabled(false);
        push(lessonPush);
        assertNull(pushAlarm());

        AppPreferences.getInstance(app).setNotifyEnabled(true);
        push(lessonPush);
        Intent fired = pushAlarm();
        assertEquals(AlarmPushReceiver.class.getName(), fired.getComponent().getClassName());
        // The receiver is called directly with the alarm's intent instead of waiting for the alarm
        // time.
        new AlarmPushReceiver().onReceive(app, fired);
        assertEquals(1, notifications().size());
        Notification lesson = notifications().get(0);
        assertEquals("New lesson", title(lesson));
        Intent tap = shadowOf(lesson.contentIntent).getSavedIntent();
        // The tap intent carries type_notify 1000 and the config's feature_id.
        assertEquals(1000, tap.getIntExtra("type_notify", 0));
        assertTrue(tap.hasExtra("feature_id"));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((NavigationView) main.get().findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.menu_setting, 0);
        idle();
        assertTrue(shownFragment(main) instanceof SettingFragment);
        main.newIntent(tap);
        idle();
        assertTrue(shownFragment(main) instanceof SubCategoryFragment);
        // feature_id 0 from the push config reaches the category fragment as argument param1.
        assertEquals(0, shownFragment(main).getArguments().getInt("param1"));
    }

    private static Fragment shownFragment(ActivityController<MainActivity> main) {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void topicsAreSubscribedAtStartAndATokenRefreshIsHandled() {
        // Unsubscribing first means the checks below prove that startMain subscribes again.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("slowChinese");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("all");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startMain();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("slowChinese"));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("all"));

        ServiceController<MyFireBaseInstanceIDService> refresh = Robolectric.buildService(
                MyFireBaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The token-refresh service stops itself after handling the event.
        assertTrue(shadowOf(refresh.get()).isStoppedBySelf());
    }
}
