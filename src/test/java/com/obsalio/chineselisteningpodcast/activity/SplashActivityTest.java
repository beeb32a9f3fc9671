/*
 * Checks that SplashActivity fetches the remote app config, stores it and then starts
 * MainActivity. A malformed body or a failed connection must still lead to MainActivity, with the
 * bundled default config kept.
 */
package com.obsalio.chineselisteningpodcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.manager.data.SongListCache;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Phone;

public class SplashActivityTest extends AppTestCase {

    /**
     * Sets up the splash activity and idles until it has started another activity. The one-element
     * array lets the lambda hand out the started intent.
     */
    private Intent launchSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void fetchesAndStoresConfigThenOpensMain() {
        Intent next = launchSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // banner-home and the 2017,2016 year list come from the served config, so they show it was
        // parsed and stored.
        assertEquals("banner-home", AppPreferences.getInstance(app).getAppConfig().getAdsSetting().bannerId);
        assertTrue(SongListCache.getInstance().getYearSetting(app).contains("2017,2016"));
    }

    @Test
    public void failedOrMalformedConfigStillOpensMainOnBundledDefault() throws Exception {
        // The first launch gets a malformed body and the second fails to connect. Both must reach
        // MainActivity, and afterward the stored banner is still the bundled placeholder.
        Phone.server().setConfigBody("{\"ads_setting\": [malformed");
        assertEquals(MainActivity.class.getName(), launchSplash().getComponent().getClassName());

        System.setProperty("http.proxyPort", "9");
        assertEquals(MainActivity.class.getName(), launchSplash().getComponent().getClassName());

        String defaultBanner = AppPreferences.getInstance(app).getAppConfig().getAdsSetting().bannerId;
        assertEquals("banner-placeholder", defaultBanner);
    }
}
