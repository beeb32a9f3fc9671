/*
 * Tests how YearFilterCache parses a year setting string into a list of years per id.
 */
package com.obsalio.chineselisteningpodcast.manager.data;

import static org.junit.Assert.assertEquals;

import com.google.firebase.crash.FirebaseCrash;
import com.obsalio.chineselisteningpodcast.AppTestCase;

import org.junit.Test;

import java.util.Arrays;

public class YearFilterCacheTest extends AppTestCase {

    @Test
    public void parsesYearsInOrderWithABadPartAs2015AndStopsAtABadEntry() {
        // Four entries: one with a spaced second year, one clean, one with no year, and one after
        // it.
        SongListCache.getInstance().setYearSetting(app, "[{\"id\": 0, \"year\": \"2017, 2016\"},"
                + " {\"id\": 3, \"year\": \"2016,2017\"}, {\"id\": 1}, {\"id\": 4, \"year\": \"2014\"}]");
        // The count is taken before the cache is built, so the final check sees only reports from
        // parsing.
        int reported = FirebaseCrash.getGiven().size();
        YearFilterCache cache = YearFilterCache.getInstance(app);

        // " 2016" keeps its space and fails to parse, so that part becomes 2015 while 2017 and the
        // order stay.
        assertEquals(Arrays.asList(2017, 2015), cache.getYears(0));
        assertEquals(Arrays.asList(2016, 2017), cache.getYears(3));
        // The entry with no year stops parsing, so both it and the later entry for id 4 fall back
        // to [2017], and exactly one report is added.
        assertEquals(Arrays.asList(2017), cache.getYears(1));
        assertEquals(Arrays.asList(2017), cache.getYears(4));
        assertEquals(reported + 1, FirebaseCrash.getGiven().size());
    }
}
