/*
 * Drives MainActivity's upgrade flow under Robolectric and reads the outcome back from
 * AppPreferences, the latest shown dialog and the navigation menu. It covers the purchase dialog
 * opened from the menu, with its redeem, buy and try-pro actions. It also covers the paid activity
 * result that unlocks remove_ads, an owned item found once billing connects, and the purchase
 * prompt on a later launch.
 */
package com.obsalio.chineselisteningpodcast.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.a.a.a_2;
import com.google.firebase.crash.FirebaseCrash;
import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseTest extends AppTestCase {
    /**
     * Fetched in setup and shared by every test, which reads purchase state from it after driving
     * the UI.
     */
    private AppPreferences preferences;

    @Before
    public void storeCanRedeem() {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "RedeemActivity";
        // Registers a store app for the redeem web link, so the shadowed package manager resolves
        // an activity for that VIEW intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/redeem")), store);
        preferences = AppPreferences.getInstance(app);
    }

    /**
     * Taps the upgrade item through its identifier action and runs queued work so the dialog can
     * show. It fails at once if the dialog is not showing, then returns the newest dialog so the
     * caller's clicks land on it.
     */
    private static Dialog openPurchaseDialog(MainActivity main) {
        main.navigationView.getMenu().performIdentifierAction(R.id.menu_upgrade, 0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void purchaseDialogBuyRedeemTryProAndPaidResult() {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.containerLayout.getVisibility());
        assertTrue(main.navigationView.getMenu().findItem(R.id.menu_upgrade).isVisible());

        Dialog dialog = openPurchaseDialog(main);
        // Redeeming with an empty code field must set the missing-code error on the input layout
        // and leave the dialog open.
        dialog.findViewById(R.id.txt_redeem_code).performClick();
        dialog.findViewById(R.id.btn_redeem).performClick();
        assertEquals(app.getString(R.string.reward_upgrade_missing_code),
                ((TextInputLayout) dialog.findViewById(R.id.txt_input_redeem)).getError().toString());
        assertTrue(dialog.isShowing());

        // The report count is taken before buying, so the wait below needs a new report and is not
        // met by earlier ones.
        int reports = FirebaseCrash.getGiven().size();
        dialog.findViewById(R.id.txt_buy_item).performClick();
        assertFalse(dialog.isShowing());
        // The unpaid stand-in gives no buy intent: the purchase thread reports that and ends.
        assertTrue(idleUntil(() -> FirebaseCrash.getGiven().size() > reports));
        // A buy that ends without an intent leaves the purchase state unchanged.
        assertFalse(preferences.shouldShowAds());

        dialog = openPurchaseDialog(main);
        dialog.findViewById(R.id.txt_try_pro).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Try-pro closes the dialog but records no pro time here, and the ads state stays as it
        // was.
        assertEquals(0, preferences.getProTime());
        assertFalse(preferences.shouldShowAds());

        // A cancelled result must not unlock anything. Only RESULT_OK with purchase data whose
        // productId is remove_ads does, after which the ad container is gone and the upgrade item
        // is hidden.
        main.onActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        assertFalse(preferences.shouldShowAds());
        main.onActivityResult(1001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads\"}"));
        idle();
        assertTrue(preferences.shouldShowAds());
        assertEquals(View.GONE, main.containerLayout.getVisibility());
        assertFalse(main.navigationView.getMenu().findItem(R.id.menu_upgrade).isVisible());
    }

    @Test
    public void ownedRemoveAdsFoundWhenBillingConnects() {
        // The owned SKU is set before startMain so the billing check finds it. The finally block
        // calls the same setter with no SKUs, even when an assertion fails, so it does not carry
        // into other tests.
        a_2.a_3.setOwnedSkusForTest("remove_ads");
        try {
            MainActivity main = startMain();
            // Billing connects asynchronously, so the test polls the preference rather than
            // reading it right after launch.
            assertTrue(idleUntil(preferences::shouldShowAds));
            idle();
            assertEquals(View.GONE, main.containerLayout.getVisibility());
            assertFalse(main.navigationView.getMenu().findItem(R.id.menu_upgrade).isVisible());
        } finally {
            a_2.a_3.setOwnedSkusForTest();
        }
    }

    @Test
    public void purchasePromptAfterTwoLaunchesLeadsToPurchaseDialogOnce() {
        // Only the third launch is checked for the purchase prompt.
        startMain();
        startMain(); // the what's-new dialog comes first on this launch
        startMain();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.purchase_dialog_message),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // Accepting the prompt must open the purchase dialog with its buy item shown.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog purchase = ShadowDialog.getLatestDialog();
        assertTrue(purchase.findViewById(R.id.txt_buy_item).isShown());

        // A fourth launch must show no new dialog: the latest dialog is still the same purchase
        // dialog, so the prompt appears only once.
        startMain();
        assertSame(purchase, ShadowDialog.getLatestDialog());
    }
}
