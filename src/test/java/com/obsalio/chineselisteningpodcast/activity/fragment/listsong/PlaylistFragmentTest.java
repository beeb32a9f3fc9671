/*
 * Tests the playlist and downloads screens reached from the navigation menu. Songs are built from
 * JSON and added to PlaylistManager or DownloadManager, or put in SongListCache. Each screen is
 * then refreshed from its toolbar and read back as a comma-joined string of row titles. Drag,
 * swipe-to-remove and swipe-to-delete go straight through the ItemTouchHelper callback taken by
 * reflection. Results are checked on screen and in what the managers load back. The downloads test
 * keeps real files in the chosen download folder, because which songs are listed depends on which
 * files exist.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.activity.fragment.playsong.PlaySongFragment;
import com.obsalio.chineselisteningpodcast.manager.DownloadManager;
import com.obsalio.chineselisteningpodcast.manager.PlaylistManager;
import com.obsalio.chineselisteningpodcast.manager.data.SongListCache;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

public class PlaylistFragmentTest extends AppTestCase {

    /**
     * Builds one JSON song per name, with an audio URL ending in name.mp3 and a Chinese topic
     * holding the name. Given A then B, the array opens with [ and separates entries with a comma.
     * The name.mp3 ending matches the files the downloads test creates.
     */
    private static Song[] songs(String... names) {
        StringBuilder json = new StringBuilder();
        for (String name : names) {
            json.append(json.length() == 0 ? "[" : ",").append("{\"title\":\"").append(name)
                    .append("\",\"audioUrl\":\"http://s1.lessons-api.example/media/").append(name)
                    .append(".mp3\",\"topics\":[{\"language\":\"Chinese\",\"content\":\"<p>").append(name).append("</p>\"}]}");
        }
        return Song.getListSongFromJson(json + "]");
    }

    /**
     * Puts a comma after every title, so no songs give an empty string and A then B give A,B, —
     * the same form rows produces.
     */
    private static String titles(Song[] songs) {
        StringBuilder s = new StringBuilder();
        for (Song song : songs) {
            s.append(song.getTitle()).append(',');
        }
        return s.toString();
    }

    /**
     * Reads the text1 label of each child the RecyclerView has laid out, so only attached rows
     * count.
     */
    private static String rows(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            s.append(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText()).append(',');
        }
        return s.toString();
    }

    /**
     * Opens a screen from the drawer and returns the view of whichever fragment is then in the
     * container.
     */
    private static View open(MainActivity main, int menuId) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(menuId, 0);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /**
     * Taps the toolbar refresh action and waits for the rows to match. The following assertion
     * makes a timeout fail with both strings shown.
     */
    private static void refresh(View screen, RecyclerView list, String expected) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_menu_refresh, 0);
        idleUntil(() -> rows(list).equals(expected));
        assertEquals(expected, rows(list));
    }

    /** The SongTouchCallback that the screen attached to its list through ItemTouchHelper. */
    private static ItemTouchHelper.Callback touch(RecyclerView list) throws Exception {
        // mCallback is a private field of the support ItemTouchHelper, read by reflection. The
        // helper is an item decoration, and index 0 is taken as the one the screen attached.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        return (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
    }

    @Test
    public void myPlaylistListsReordersRemovesReloadsAndPlays() throws Exception {
        MainActivity main = startMain();
        View screen = open(main, R.id.menu_play_list);
        TextView empty = screen.findViewById(R.id.box_error_load_data);
        // With nothing added yet, the screen shows the empty-playlist message.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.playlist_empty), empty.getText().toString());

        PlaylistManager playlist = PlaylistManager.getInstance(app);
        for (Song song : songs("A", "B", "C")) {
            playlist.addSong(song);
        }
        RecyclerView list = screen.findViewById(R.id.listView);
        // Songs added to the manager appear only after a refresh, in the order they were added.
        refresh(screen, list, "A,B,C,");
        assertEquals(View.GONE, empty.getVisibility());
        View guide = screen.findViewById(R.id.layout_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // After the read tap, isPlaylistGuideShown reads false, and the reopened screen below
        // keeps the guide hidden.
        screen.findViewById(R.id.img_read).performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(SongListCache.getInstance().isPlaylistGuideShown(app));

        ItemTouchHelper.Callback touch = touch(list);
        // Dragging row 0 over row 1 and then row 2 carries A to the end. clearView ends the drag,
        // giving B,C,A.
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(0);
        touch.onMove(list, dragged, list.findViewHolderForAdapterPosition(1));
        touch.onMove(list, dragged, list.findViewHolderForAdapterPosition(2));
        touch.clearView(list, dragged);
        idle();
        assertEquals("B,C,A,", rows(list));
        // Swiping position 1 (C) removes it. Reloading the manager shows that both the new order
        // and the removal were saved.
        touch.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.END);
        idle();
        assertEquals("B,A,", rows(list));
        playlist.load();
        assertEquals("B,A,", titles(playlist.getSongs()));

        // Reopening rebuilds the list from saved state, and tapping the second row replaces the
        // container with the player.
        screen = open(main, R.id.menu_play_list);
        list = screen.findViewById(R.id.listView);
        assertEquals("B,A,", rows(list));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_guide).getVisibility());
        list.getChildAt(1).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PlaySongFragment);
    }

    @Test
    public void downloadsKeepExistingFilesRebuildFromCacheAndSwipeDeletes() throws Exception {
        // A, C, D and F exist as files in the download folder.
        File dir = new File(app.getFilesDir(), "lessons");
        dir.mkdirs();
        AppPreferences.getInstance(app).setDownloadLocation(dir.getPath());
        for (String name : new String[]{"A", "C", "D", "F"}) {
            new File(dir, name + ".mp3").createNewFile();
        }
        // Downloads holds A, B and C, but B has no file, so only A and C show. A freshly created
        // manager also holds only those two.
        DownloadManager downloads = DownloadManager.create(app);
        for (Song song : songs("A", "B", "C")) {
            downloads.addSong(song);
        }
        // Cache holds D, E, A for 2017 and F for 2016. The refresh below yields D,A,F in place of
        // the earlier list: only cached songs whose file exists, in cache order.
        SongListCache.getInstance().putCachedSongs(0, 2017, songs("D", "E", "A"), app);
        SongListCache.getInstance().putCachedSongs(0, 2016, songs("F"), app);

        MainActivity main = startMain();
        View screen = open(main, R.id.menu_download);
        RecyclerView list = screen.findViewById(R.id.listView);
        assertEquals("A,C,", rows(list));
        assertEquals("A,C,", titles(DownloadManager.create(app).getSongs()));

        refresh(screen, list, "D,A,F,");
        // A START swipe on D deletes D.mp3 and drops D from the stored downloads.
        touch(list).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
        idle();
        assertEquals("A,F,", rows(list));
        assertFalse(new File(dir, "D.mp3").exists());
        assertEquals("A,F,", titles(DownloadManager.create(app).getSongs()));

        TextView empty = screen.findViewById(R.id.box_error_load_data);
        // Two more swipes remove A and F, and the emptied list shows the download-empty message.
        for (int i = 0; i < 2; i++) {
            touch(list).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.START);
            idle();
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.download_empty), empty.getText().toString());
        // Refresh follows the files: recreating D.mp3 brings D back. Deleting it again leaves no
        // rows and an adapter with zero items.
        new File(dir, "D.mp3").createNewFile();
        refresh(screen, list, "D,");
        assertEquals(View.GONE, empty.getVisibility());
        new File(dir, "D.mp3").delete();
        refresh(screen, list, "");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
