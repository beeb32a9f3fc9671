/*
 * Tests the home screen's lesson-list rows and ListSongAdapter's row layout. The first test opens
 * the 2017 tab and taps each row's icons. It checks the bookmark toggles, the permission gate
 * before a download service starts, downloaded-file detection, deletion and tap-to-play, all
 * against PlaylistManager and DownloadManager storage. The second test feeds 21 lessons into the
 * adapter and, through rows, checks where ad rows fall for two intervals and that every lesson
 * appears once and in order.
 */
package com.obsalio.chineselisteningpodcast.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.activity.fragment.listsong.SubCategoryFragmentTest;
import com.obsalio.chineselisteningpodcast.activity.fragment.playsong.PlaySongFragment;
import com.obsalio.chineselisteningpodcast.manager.DownloadManager;
import com.obsalio.chineselisteningpodcast.manager.PlaylistManager;
import com.obsalio.chineselisteningpodcast.manager.data.SongListCache;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.services.DownloadService;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The tall screen qualifier lets all three lessons be laid out at once, because row searches only
 * the list's attached children.
 */
@Config(qualifiers = "h1000dp")
public class ListSongAdapterTest extends AppTestCase {

    /** The home screen's first tab list (2017) once its three lessons show. */
    private static RecyclerView homeList(MainActivity main) {
        // Reuses SubCategoryFragmentTest.showPage to open tab 0 and waits until the last lesson's
        // row is attached.
        RecyclerView list = SubCategoryFragmentTest.showPage(main, 0).getView().findViewById(R.id.listView);
        idleUntil(() -> row(list, "Weekend Plans") != null);
        return list;
    }

    private static View row(RecyclerView list, String title) {
        // Rows without a label view, such as ad rows, are skipped. If no attached row has the
        // title, the result is null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.label);
            if (label != null && title.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void rowIconsBookmarkDownloadDeleteAndTapPlays() throws Exception {
        // A file named after the second lesson's audio, placed in the download folder, makes that
        // lesson count as downloaded on disk.
        File folder = new File(app.getCacheDir(), "lessons");
        assertTrue(folder.mkdirs());
        File downloaded = new File(folder, "2017-2.wav");
        assertTrue(downloaded.createNewFile());
        AppPreferences.getInstance(app).setDownloadLocation(folder.getPath());
        MainActivity main = startMain();
        RecyclerView list = homeList(main);
        Song[] songs = SongListCache.getInstance().getCachedSongs(0, 2017, app);
        // Recorded by DownloadService after the list was built: each tap must see it.
        DownloadManager.create(app).addSong(songs[1]);
        View first = row(list, "Ordering Tea");
        View second = row(list, "Taking the Subway");

        PlaylistManager playlist = PlaylistManager.getInstance(app);
        // First on, second on, first off again: after three taps only songs[1] stays bookmarked.
        first.findViewById(R.id.imgPlayList).performClick();
        second.findViewById(R.id.imgPlayList).performClick();
        first.findViewById(R.id.imgPlayList).performClick();
        assertFalse(playlist.containsSong(songs[0]));
        assertTrue(playlist.containsSong(songs[1]));

        // Clearing earlier services makes the null check below refer only to this tap.
        shadowOf(app).clearStartedServices();
        // Without storage write permission, the tap requests it with code 100 and starts no
        // service. After the grant, the same tap starts DownloadService with the lesson as the
        // SONG_DOWNLOAD extra.
        first.findViewById(R.id.imgDownload).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        first.findViewById(R.id.imgDownload).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("Ordering Tea", ((Song) download.getSerializableExtra("SONG_DOWNLOAD")).getTitle());

        // When the lesson's file already exists, tapping download records it in DownloadManager
        // without a download, which raises the count from 1 to 2.
        assertTrue(new File(folder, "2017-3.wav").createNewFile());
        row(list, "Weekend Plans").findViewById(R.id.imgDownload).performClick();
        assertEquals(2, DownloadManager.create(app).getSongs().length);

        // On a downloaded row, the download icon asks for confirmation. The positive button
        // deletes the file and its record, leaving only "Weekend Plans".
        second.findViewById(R.id.imgDownload).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(downloaded.exists());
        assertEquals("Weekend Plans", DownloadManager.create(app).getSongs()[0].getTitle());
        assertEquals(1, DownloadManager.create(app).getSongs().length);

        // Tapping the row body marks the lesson watched and opens PlaySongFragment.
        first.performClick();
        idle();
        assertTrue(playlist.containsWatchedSong(songs[0]));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaySongFragment);
    }

    @Test
    public void adRowsInterleaveAndEverySongShowsOnce() {
        MainActivity main = startMain();
        RecyclerView list = homeList(main);
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < 21; i++) {
            json.append(i == 0 ? "" : ",").append("{\"title\":\"L").append(i).append("\",\"audioUrl\":\"a/").append(i).append("\"}");
        }
        Song[] songs = Song.getListSongFromJson(json.append("]").toString());
        // The app's adapter with the config's native ads (item_start 2, distance 5): ads at 2, 7, ..., 22.
        ListSongAdapter adapter = (ListSongAdapter) list.getAdapter();
        adapter.updateSongs(songs);
        // 21 lessons plus ads at positions 2, 7, 12, 17 and 22 give 26 rows, and ad 22 comes
        // before the last three lessons.
        assertEquals("LLaLLLLaLLLLaLLLLaLLLLaLLL", rows(adapter, list));
        // With interval 10, ads fall at 2, 12 and 22, so there are 24 rows.
        adapter.setAdInterval(10);
        assertEquals("LLaLLLLLLLLLaLLLLLLLLLaL", rows(adapter, list));

        // An adapter built directly with these arguments shows only lesson rows, 21 of them.
        ListSongAdapter noAds = new ListSongAdapter(main, 10, 2);
        noAds.updateSongs(songs);
        assertEquals("LLLLLLLLLLLLLLLLLLLLL", rows(noAds, list));
    }

    /** One letter per row ("a" for an ad, "L" for a song); checks the songs show in order, once each. */
    private static String rows(ListSongAdapter adapter, RecyclerView parent) {
        StringBuilder rows = new StringBuilder();
        int song = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is created and bound with its own view type, so an ad position gets an
            // ad row with no label view.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView label = holder.itemView.findViewById(R.id.label);
            if (label == null) {
                rows.append('a');
            } else {
                // The song counter advances only on lesson rows, so a skipped or repeated lesson
                // fails here.
                assertEquals("L" + song++, label.getText().toString());
                rows.append('L');
            }
        }
        return rows.toString();
    }
}
