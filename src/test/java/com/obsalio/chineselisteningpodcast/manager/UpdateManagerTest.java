/*
 * Tests which dialog UpdateManager.checkForUpdate shows from its UpdateSetting: none, a normal or
 * forced update, or a normal or forced switch to another app. check calls it once, asserts that
 * exactly one more dialog was shown, and returns that dialog so the title, negative button and
 * cancelability can be read. One UpdateSetting object is changed between checks, so the manager
 * reads its fields at each call.
 */
package com.obsalio.chineselisteningpodcast.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.model.config.UpdateSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class UpdateManagerTest extends AppTestCase {

    /**
     * shownBefore is the number of dialogs shown before this call; any other change fails the
     * test.
     */
    private static AlertDialog check(UpdateManager manager, Activity activity, int shownBefore) {
        manager.checkForUpdate(activity);
        assertEquals(shownBefore + 1, ShadowDialog.getShownDialogs().size());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String later(AlertDialog dialog) {
        return dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString();
    }

    @Test
    public void choosesSwitchUpdateForcedOrNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager manager = UpdateManager.getInstance(activity);
        // With no setting, and then with an empty one, nothing is shown.
        manager.checkForUpdate(activity);
        UpdateSetting setting = new UpdateSetting();
        manager.setUpdateSetting(setting);
        manager.checkForUpdate(activity);
        setting.switchApp_isEnable = 1;
        // The switch target here is this app's own package in capitals, so it is treated as the
        // current app and skipped.
        setting.switchApp_package = "COM.OBSALIO.CHINESELISTENINGPODCAST";
        setting.update_isEnable = 1;
        // Version 2 shows no update dialog, while version 3 below does.
        setting.update_version = 2;
        manager.checkForUpdate(activity);
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        setting.update_version = 3;
        AlertDialog update = check(manager, activity, 0);
        assertEquals("New Update Available", shadowOf(update).getTitle().toString());
        assertEquals("Later", later(update));
        assertTrue(shadowOf(update).isCancelable());
        // A check while the update dialog is already up adds no second dialog.
        manager.checkForUpdate(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A forced update turns "Later" into "Quit" and makes the dialog not cancelable.
        setting.update_isForce = 1;
        AlertDialog forced = check(manager, activity, 1);
        assertEquals("Quit", later(forced));
        assertFalse(shadowOf(forced).isCancelable());

        // Once the switch package names a different app, the switch dialog wins over the pending
        // update and uses switchApp_title.
        setting.switchApp_package = "com.example.newapp";
        setting.switchApp_title = "We moved";
        AlertDialog switchApp = check(manager, activity, 2);
        assertEquals("We moved", shadowOf(switchApp).getTitle().toString());
        assertEquals("Later", later(switchApp));
        // The positive button opens the new app's store page with a switch-update referrer tag.
        switchApp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.newapp&referrer=utm_source%3Dbbcv3_switch_update",
                shadowOf(activity).getNextStartedActivity().getDataString());
        setting.switchApp_isForce = 1;
        AlertDialog forcedSwitch = check(manager, activity, 3);
        assertEquals("Quit", later(forcedSwitch));
        assertFalse(shadowOf(forcedSwitch).isCancelable());
    }
}
