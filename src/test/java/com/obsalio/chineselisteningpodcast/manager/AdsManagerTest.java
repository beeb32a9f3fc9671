/*
 * Tests AdsManager's rules for showing an interstitial, which it keeps in its own
 * SharedPreferences file. The count of ads shown today is stored as PROPERTY_NSHOWADS and the last
 * show time as PROPERTY_LASTOPENADS. The test pins the local time to 12:30 and writes old
 * timestamps straight into that file. This checks the minimum delay, the daily limit and the reset
 * when the last show was on an earlier day.
 */
package com.obsalio.chineselisteningpodcast.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.model.config.AdsSetting;

import org.junit.After;
import org.junit.Test;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class AdsManagerTest extends AppTestCase {
    /**
     * The default zone is global state, so it is saved here and restored after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void interstitialKeepsItsDelayAndDailyCountAcrossADayChange() {
        // Local time 12:30, so a minute back is today and thirteen hours back is yesterday.
        long day = 24 * 3600000L;
        // Picks the zone offset that makes local time 12:30, kept within ±12 h. Example: at 20:00
        // UTC, t = 72 000 000 and 45 000 000 − t = −27 000 000. Adding a day and a half gives 102
        // 600 000, taking mod day gives 16 200 000, and subtracting half a day gives −27 000 000,
        // which is −7.5 h. 20:00 − 7:30 = 12:30.
        long offset = ((12 * 3600000L + 1800000L - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        SharedPreferences stored = app.getSharedPreferences("AdsManager_PREFSNAME", Context.MODE_PRIVATE);
        AdsManager ads = AdsManager.getInstance(app);
        // With no setting, no ad is due. A setting with isEnable left unset also blocks it.
        assertFalse(ads.shouldShowInterstitial());
        AdsSetting setting = new AdsSetting();
        setting.dsecond = 60;
        setting.timeperday = 2;
        ads.setAdsSetting(setting);
        assertFalse(ads.shouldShowInterstitial());

        setting.isEnable = 1;
        assertTrue(ads.shouldShowInterstitial());
        ads.onInterstitialShown();
        assertEquals(1, stored.getInt("PROPERTY_NSHOWADS", 0));
        // Right after a show, the 60 s dsecond delay blocks the next one.
        assertFalse(ads.shouldShowInterstitial());

        long minuteAgo = System.currentTimeMillis() - 61000;
        // Moving the last show back 61 s clears the 60 s delay.
        stored.edit().putLong("PROPERTY_LASTOPENADS", minuteAgo).apply();
        assertTrue(ads.shouldShowInterstitial());
        ads.onInterstitialShown();
        assertEquals(2, stored.getInt("PROPERTY_NSHOWADS", 0));
        assertTrue(stored.getLong("PROPERTY_LASTOPENADS", 0) > minuteAgo);
        stored.edit().putLong("PROPERTY_LASTOPENADS", minuteAgo).apply();
        // The count now equals timeperday (2), so even with the delay passed, no more ads are due
        // today.
        assertFalse(ads.shouldShowInterstitial());

        // Thirteen hours before 12:30 is 23:30 yesterday, so the check resets the daily count to
        // 0.
        long yesterday = System.currentTimeMillis() - 13 * 3600000L;
        stored.edit().putLong("PROPERTY_LASTOPENADS", yesterday).apply();
        assertTrue(ads.shouldShowInterstitial());
        assertEquals(0, stored.getInt("PROPERTY_NSHOWADS", -1));
        stored.edit().putInt("PROPERTY_NSHOWADS", 2).apply();
        // The stored count of 2 is reset for the new day again when the ad is shown, so it becomes
        // 1 and not 3.
        ads.onInterstitialShown();
        assertEquals(1, stored.getInt("PROPERTY_NSHOWADS", 0));
        assertTrue(stored.getLong("PROPERTY_LASTOPENADS", 0) > minuteAgo);
    }
}
