/*
 * Checks when PurchasePrompt.showPromptIfDue returns true, based on the launch count and install
 * date in the "PurchaseThisApp" preferences, and what the dialog buttons do to those values. Each
 * case overwrites both counters, records one launch as MainActivity does, then asks for the
 * prompt.
 */
package com.obsalio.chineselisteningpodcast.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PurchasePromptTest extends AppTestCase {
    /**
     * 5 × 86,400,000 ms = 432,000,000 ms.
     */
    private static final long FIVE_DAYS = 5 * 24 * 60 * 60 * 1000L;
    private MainActivity main;
    private SharedPreferences counters;

    @Before
    public void firstLaunch() {
        main = startMain(); // records the first launch
        counters = app.getSharedPreferences("PurchaseThisApp", 0);
    }

    /** Stores the counters, records a launch as MainActivity does and asks for the prompt. */
    private boolean dueAfter(long installedAgoMs, int launchesBefore) {
        counters.edit().putLong("purchase_install_date", System.currentTimeMillis() - installedAgoMs)
                .putInt("purchase_launch_times", launchesBefore).commit();
        PurchasePrompt.recordLaunch(main);
        return PurchasePrompt.showPromptIfDue(main, () -> { });
    }

    /**
     * Idles after the click so the button's writes land before the next check.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void dueAfterTwoLaunchesOrFiveDays() {
        // The prompt is due once one launch was stored before this one, or once the install is
        // five full days old. One minute short is not due.
        assertFalse(dueAfter(0, 0));
        assertTrue(dueAfter(0, 1));
        assertFalse(dueAfter(FIVE_DAYS - 60000, 0));
        assertTrue(dueAfter(FIVE_DAYS, 0));
    }

    @Test
    public void laterStartsCountingAgainAndNoOptsOut() {
        assertTrue(dueAfter(FIVE_DAYS, 3));
        // Neutral removes both counters, so counting starts over and the very next launch is not
        // due.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(counters.contains("purchase_launch_times") || counters.contains("purchase_install_date"));
        PurchasePrompt.recordLaunch(main);
        assertFalse(PurchasePrompt.showPromptIfDue(main, () -> { }));

        assertTrue(dueAfter(FIVE_DAYS, 3));
        // Negative opts out: even past both limits, the prompt stays hidden.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dueAfter(FIVE_DAYS, 3));
    }
}
