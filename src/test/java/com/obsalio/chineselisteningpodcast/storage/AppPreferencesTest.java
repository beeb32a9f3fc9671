/*
 * Checks that shouldShowAds returns true once the remove-ads purchase is stored or while the pro
 * time lies in the future, and false otherwise.
 */
package com.obsalio.chineselisteningpodcast.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obsalio.chineselisteningpodcast.AppTestCase;

import org.junit.Test;

public class AppPreferencesTest extends AppTestCase {

    @Test
    public void upgradedWhenRemoveAdsBoughtOrWhileProTimeRuns() {
        AppPreferences preferences = AppPreferences.getInstance(app);
        assertFalse(preferences.shouldShowAds());
        preferences.setAdsPurchased(true);
        assertTrue(preferences.shouldShowAds());

        preferences.setAdsPurchased(false);
        // One minute ahead counts and one millisecond past does not, so the pro time is compared
        // with the clock at the moment of the call.
        preferences.setProTime(System.currentTimeMillis() + 60000);
        assertTrue(preferences.shouldShowAds());
        preferences.setProTime(System.currentTimeMillis() - 1);
        assertFalse(preferences.shouldShowAds());
    }
}
