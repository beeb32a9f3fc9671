/*
 * Checks how AlarmHourTracker.updateAlarm adds one use at the current local hour to the 24 counts
 * stored as JSON, and how it picks the alarm hour from them. The local hour is forced with a
 * default time zone whose offset puts now at hour:30. The original zone is restored after each
 * test.
 */
package com.obsalio.chineselisteningpodcast.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.After;
import org.junit.Test;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class AlarmHourTrackerTest extends AppTestCase {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Sets the local time to hour:30 through the default time zone, then tracks one use. */
    private AppPreferences useAt(int hour, int[] stored) {
        long day = 24 * 3600000L;
        // The offset is the target time of day minus the current UTC time of day, folded into half
        // a day either way. At 08:10 UTC for hour 20: 20:30 − 08:10 = 12:20, folded to −11:40, and
        // 08:10 − 11:40 is 20:30 the day before.
        long offset = ((hour * 3600000L + 1800000L - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        AppPreferences preferences = AppPreferences.getInstance(app);
        preferences.setListHour(new Gson().toJson(stored));
        AlarmHourTracker.updateAlarm(preferences);
        return preferences;
    }

    /**
     * Fills a 24-slot array from hour, count pairs. Hours not named stay 0.
     */
    private static int[] uses(int... hourAndCount) {
        int[] hours = new int[24];
        for (int i = 0; i < hourAndCount.length; i += 2) {
            hours[hourAndCount[i]] = hourAndCount[i + 1];
        }
        return hours;
    }

    @Test
    public void choosesTheWeightedMeanHourOfTheBusiestBlock() {
        // Block 3-5 has 4 uses against 3 at 20-21: (3 + 5 * 3) / 4 = 4.5, and .5 rounds down.
        AppPreferences preferences = useAt(20, uses(3, 1, 5, 3, 21, 2));
        assertEquals(4, preferences.getAlarmTime());
        assertEquals(new Gson().toJson(uses(3, 1, 5, 3, 20, 1, 21, 2)), preferences.getListHour());
        // (4 + 5 * 2) / 3 = 4.67 rounds up.
        assertEquals(5, useAt(20, uses(4, 1, 5, 2)).getAlarmTime());
        // A stored list of another length starts anew.
        assertEquals(20, useAt(20, new int[]{5, 5}).getAlarmTime());
        // With nothing stored, the single use at hour 0 makes 0 the alarm hour.
        assertEquals(0, useAt(0, uses()).getAlarmTime());

        // A use at 03:30 leaves the stored counts unchanged and gives 0, not 4.
        preferences = useAt(3, uses(4, 1));
        assertEquals(0, preferences.getAlarmTime());
        assertEquals(new Gson().toJson(uses(4, 1)), preferences.getListHour());
    }
}
