/*
 * Tests the lesson list page of a home tab, using SubCategoryFragmentTest's showPage and titles
 * helpers. It checks the error box after a failed load, and recovery through the retry button and
 * pull-to-refresh with their toasts. It also checks when a cached year list is shown instead of
 * fetched: not when it is more than a week old, and not when its category was just pushed.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import static com.obsalio.chineselisteningpodcast.activity.fragment.listsong.SubCategoryFragmentTest.showPage;
import static com.obsalio.chineselisteningpodcast.activity.fragment.listsong.SubCategoryFragmentTest.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.android.volley.NetworkDispatcher;
import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.manager.data.AppStrings;
import com.obsalio.chineselisteningpodcast.manager.data.SongListCache;
import com.obsalio.chineselisteningpodcast.model.Song;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;

@Config(qualifiers = "h1000dp")
public class ListSongFragmentTest extends AppTestCase {

    /**
     * Counts live Volley NetworkDispatcher threads. Starting a request queue starts its own
     * dispatchers, so an unchanged count shows the refresh reused the existing queue.
     */
    private static long dispatcherThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void retryAndPullToRefreshReloadWithToast() throws Exception {
        // With this proxy setting the first load fails: the error box shows, but no toast appears.
        System.setProperty("http.proxyPort", "9");
        ListSongFragment page = showPage(startMain(), 0);
        assertTrue(idleUntil(() -> page.viewBoxError.getVisibility() == View.VISIBLE));
        assertNull(ShadowToast.getTextOfLatestToast());

        // After this call the retry button's load succeeds: it toasts Loaded, hides the error box
        // and lists three lessons.
        Phone.server();
        page.getView().findViewById(R.id.btn_refresh).performClick();
        assertTrue(idleUntil(() -> "Loaded".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, page.viewBoxError.getVisibility());
        assertEquals(3, titles(page).size());

        // A failed pull-to-refresh keeps the three loaded rows, keeps the error box hidden, toasts
        // the failure and stops the refresh spinner.
        System.setProperty("http.proxyPort", "9");
        long dispatchers = dispatcherThreads();
        page.onRefresh();
        assertTrue(idleUntil(() -> "Loading failed".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("the fetches share one request queue", dispatchers, dispatcherThreads());
        assertEquals(View.GONE, page.viewBoxError.getVisibility());
        assertEquals(3, titles(page).size());
        assertFalse(page.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void cachedListShownForAWeekUnlessItsCategoryWasJustPushed() {
        // Both years of category 0 are cached. The 2016 timestamp is set eight days back (8 ×
        // 86400000 ms), past a week, so 2016 is fetched again while 2017 shows its cached titles.
        Song[] cached = Song.getListSongFromJson(
                "[{\"title\":\"Cached one\",\"audioUrl\":\"a/1.wav\"},{\"title\":\"Cached two\",\"audioUrl\":\"a/2.wav\"}]");
        SongListCache.getInstance().putCachedSongs(0, 2017, cached, app);
        SongListCache.getInstance().putCachedSongs(0, 2016, cached, app);
        app.getSharedPreferences("LIST_SONG_PREF_SV3", Context.MODE_PRIVATE).edit()
                .putLong("latest_update_list_song_0_2016", System.currentTimeMillis() - 8 * 86400000L).commit();

        MainActivity main = startMain();
        ListSongFragment stale = showPage(main, 1);
        assertTrue(idleUntil(() -> titles(stale).contains("Spring Festival")));
        assertEquals(asList("Cached one", "Cached two"), titles(showPage(main, 0)));

        // A new-lesson push for the category makes its first year load again.
        AppStrings.getInstance().setCurrentId(0);
        ListSongFragment pushed = showPage(startMain(), 0);
        assertTrue(idleUntil(() -> titles(pushed).contains("Ordering Tea")));
        // After the push, the 2017 year no longer counts as allowed from cache, which is why the
        // page loads the server list instead.
        assertFalse(AppStrings.getInstance().isYearAllowed(app, 0, 2017));
    }
}
