/*
 * Base class whose setup runs before every test. It clears the app's static singletons by
 * reflection, takes the Robolectric application, sets Phone's server config body to null, and
 * prepares the phone, keeping the MusicService it returns. Subclasses change stored config with
 * storeConfig, start MainActivity with startMain, and advance the main looper with the idle
 * helpers.
 */
package com.obsalio.chineselisteningpodcast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.model.config.AppConfigData;
import com.obsalio.chineselisteningpodcast.services.MusicService;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.Phone;

/**
 * Base of the app's tests: a fresh app state, the stand-in server behind the proxy setting and
 * the phone's part done (MusicService handed over, media info for MediaPlayer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected MusicService musicService;

    @Before
    public void setUpApp() throws Exception {
        // Robolectric keeps static fields between tests: the app's singletons start anew.
        String[][] statics = {
                {"manager.data.AppStrings", "instance"}, {"manager.data.YearFilterCache", "instance"},
                {"manager.RequestQueueHolder", "queue"}, {"manager.PlaylistManager", "instance"},
                {"manager.AdsManager", "instance"}, {"manager.UpdateManager", "instance"},
                {"utils.ImageLoaderHolder", "imageLoader"}, {"utils.alarm.ReminderManager", "instance"}};
        for (String[] s : statics) {
            // Every listed class must exist and declare the field, or setup fails with a
            // reflection exception. A class that adds a singleton needs an entry here for the
            // tests to stay independent.
            Field field = Class.forName("com.obsalio.chineselisteningpodcast." + s[0]).getDeclaredField(s[1]);
            field.setAccessible(true);
            // The null target is allowed because the fields are static.
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        Phone.server().setConfigBody(null);
        musicService = Phone.prepare(app);
    }

    protected MainActivity startMain() {
        // setup runs create, start and resume; each call builds a new activity, and earlier ones
        // are not destroyed here.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Changes the stored app config as a fetched one would. */
    protected void storeConfig(Consumer<AppConfigData> change) {
        AppPreferences preferences = AppPreferences.getInstance(app);
        AppConfigData config = preferences.getAppConfig();
        change.accept(config);
        preferences.setAppConfig(config);
    }

    protected static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleMs(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static boolean idleUntil(BooleanSupplier done) {
        return Phone.idleUntil(done, 10000);
    }
}
