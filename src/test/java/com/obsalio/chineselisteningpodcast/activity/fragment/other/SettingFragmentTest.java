/*
 * Tests the settings screen opened from the drawer. It covers three checkboxes that start on and
 * are saved off, the font-size choice, the dictionary label, and picking a download folder with
 * the system tree picker. A primary external volume is registered with the shadowed StorageManager
 * first, because the picked tree is turned into a path under that volume. Each change is checked
 * both in AppPreferences and in the text on screen.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

public class SettingFragmentTest extends AppTestCase {

    @Test
    public void settingsSaveCheckboxesFontSizeAndPickedFolder() {
        // The phone's primary storage volume, which the picked tree's "primary:" names.
        File volume = Environment.getExternalStorageDirectory();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder(
                "primary", volume, "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        MainActivity main = startMain();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_setting, 0);
        idle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        AppPreferences preferences = AppPreferences.getInstance(app);
        TextView folder = screen.findViewById(R.id.txt_download);
        // The folder label shows the stored download location from the start.
        assertEquals(preferences.getDownloadLocation(), folder.getText().toString());

        // Each checkbox starts checked, and one click each turns the matching preference off.
        for (int id : new int[]{R.id.cb_notify_setting, R.id.cb_touch_translate, R.id.cb_auto_head_phone}) {
            assertTrue(((CheckBox) screen.findViewById(id)).isChecked());
            screen.findViewById(id).performClick();
            idle();
        }
        assertFalse(preferences.isNotifyEnabled());
        assertFalse(preferences.isTouchTranslate());
        assertFalse(preferences.isHeadSetAuto());

        TextView fontSize = screen.findViewById(R.id.txt_font_size);
        assertEquals("Medium (14pt)", fontSize.getText().toString());
        // Choosing item 2 in the font dialog stores 2 and relabels the row Large (18pt).
        screen.findViewById(R.id.layout_font_size).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals(2, preferences.getFontSize());
        assertEquals("Large (18pt)", fontSize.getText().toString());

        assertEquals("English - English Dictionary", ((TextView) screen.findViewById(R.id.txt_dict)).getText().toString());

        screen.findViewById(R.id.layout_download).performClick();
        idle();
        // The folder row starts ACTION_OPEN_DOCUMENT_TREE for a result. Masking with 0xffff keeps
        // the low 16 bits, where the support library keeps a fragment's own request code when
        // starting an activity for it.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(45, picker.requestCode & 0xffff);
        String tree = "content://com.android.externalstorage.documents/tree/primary%3APodcasts";
        // The result carries the tree for primary:Podcasts, with %3A an encoded colon. It is
        // stored as given and a persisted permission is held for it. It is also mapped to the
        // Podcasts folder under the registered volume, which the label then shows.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(tree)));
        idle();
        assertEquals(tree, preferences.getDownloadLocationUri());
        assertEquals(Uri.parse(tree), main.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals(new File(volume, "Podcasts").getPath(), preferences.getDownloadLocation());
        assertEquals(preferences.getDownloadLocation(), folder.getText().toString());
    }
}
