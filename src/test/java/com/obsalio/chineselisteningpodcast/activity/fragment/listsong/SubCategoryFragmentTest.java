/*
 * Tests the home screen: a pager with one tab per year listed for category 0, each page a
 * ListSongFragment of that year's lessons, plus the toolbar search and follow actions. The static
 * showPage and titles helpers are shared with ListSongFragmentTest. showPage switches the pager
 * and waits until the page fragment has a view, and titles reads the labels of the rows on screen.
 * The follow test checks the menu item, the stored flag and the messaging topic together.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.listsong;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.adapter.SongPagerAdapter;
import com.obsalio.chineselisteningpodcast.manager.data.SongListCache;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "h1000dp")
public class SubCategoryFragmentTest extends AppTestCase {

    /**
     * Right after startMain, the container holds the home fragment, so this cast matches the state
     * the tests start from.
     */
    static SubCategoryFragment home(MainActivity main) {
        return (SubCategoryFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Shows the home tab at position and returns its page once the page has its view. */
    public static ListSongFragment showPage(MainActivity main, int position) {
        SubCategoryFragment home = home(main);
        // Switches without animation so the position is selected at once. The adapter creates page
        // fragments lazily, so the helper polls it until this position's fragment exists and has a
        // view. The one-element array lets the lambda store the fragment.
        home.pager.setCurrentItem(position, false);
        ListSongFragment[] page = new ListSongFragment[1];
        idleUntil(() -> (page[0] = (ListSongFragment) ((SongPagerAdapter) home.pager.getAdapter())
                .findPageFragment(home.pager.getId(), position)) != null && page[0].getView() != null);
        return page[0];
    }

    static List<String> titles(ListSongFragment page) {
        List<String> titles = new ArrayList<>();
        // Rows without a label view are skipped, so only lesson rows are counted.
        for (int i = 0; i < page.listView.getChildCount(); i++) {
            TextView label = page.listView.getChildAt(i).findViewById(R.id.label);
            if (label != null) {
                titles.add(label.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void showsOneTabPerYearWithThatYearsLessons() {
        // The year setting lists three years for id 0, giving three tabs in that order, with 2016
        // second.
        SongListCache.getInstance().setYearSetting(app, "[{\"id\":0,\"year\":\"2017,2016,2015\"}]");
        MainActivity main = startMain();

        assertEquals(3, home(main).tabs.getTabCount());
        assertEquals("2016", home(main).tabs.getTabAt(1).getText());
        ListSongFragment y2017 = showPage(main, 0);
        assertTrue(idleUntil(() -> titles(y2017).size() == 3));
        assertEquals(asList("Ordering Tea", "Taking the Subway", "Weekend Plans"), titles(y2017));
        ListSongFragment y2016 = showPage(main, 1);
        assertTrue(idleUntil(() -> titles(y2016).contains("Rainy Day")));
        // The fetched 2016 list is also written to the cache, with Spring Festival as its first
        // song.
        assertEquals("Spring Festival", SongListCache.getInstance().getCachedSongs(0, 2016, app)[0].getTitle());

        // The server has no lessons for 2015.
        ListSongFragment y2015 = showPage(main, 2);
        // A year with no lessons shows the error box and lists no rows.
        assertTrue(idleUntil(() -> y2015.viewBoxError.getVisibility() == View.VISIBLE));
        assertTrue(titles(y2015).isEmpty());
    }

    @Test
    public void searchKeepsMatchingTitlesOfShownTabAndClearingShowsAll() {
        MainActivity main = startMain();
        ListSongFragment page = showPage(main, 0);
        assertTrue(idleUntil(() -> titles(page).size() == 3));
        MenuItem item = home(main).toolbar.getMenu().findItem(R.id.action_menu_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();

        // The query " SUB" has a leading space and upper case yet keeps only Taking the Subway, so
        // the filter trims and ignores case. An empty query brings back all three rows.
        search.setQuery(" SUB", false);
        idle();
        assertEquals(asList("Taking the Subway"), titles(page));
        search.setQuery("", false);
        idle();
        assertEquals(3, titles(page).size());
    }

    @Test
    public void followItemTogglesTopicIconTitleAndStoredState() {
        MainActivity main = startMain();
        Menu menu = home(main).toolbar.getMenu();
        MenuItem follow = menu.findItem(R.id.action_menu_follow);
        // Category 0 starts followed.
        assertEquals("Following", follow.getTitle().toString());

        // Each tap flips four things together: the title, the icon resource, the stored flag for
        // category 0 and the slowChinese topic subscription. It also toasts the new state. The
        // title is polled because the change completes only after queued work runs.
        menu.performIdentifierAction(R.id.action_menu_follow, 0);
        assertTrue(idleUntil(() -> "Follow".equals(follow.getTitle().toString())));
        assertEquals(R.drawable.ic_unfollow, shadowOf(follow.getIcon()).getCreatedFromResId());
        assertEquals("Notifications off for this category", ShadowToast.getTextOfLatestToast());
        assertEquals(false, AppPreferences.getInstance(app).isFollowFeature(0));
        assertEquals(false, FirebaseMessaging.getInstance().getSubscribedTopics().contains("slowChinese"));

        menu.performIdentifierAction(R.id.action_menu_follow, 0);
        assertTrue(idleUntil(() -> "Following".equals(follow.getTitle().toString())));
        assertEquals(R.drawable.ic_following, shadowOf(follow.getIcon()).getCreatedFromResId());
        assertEquals("Notifications on for this category", ShadowToast.getTextOfLatestToast());
        assertEquals(true, AppPreferences.getInstance(app).isFollowFeature(0));
        assertEquals(true, FirebaseMessaging.getInstance().getSubscribedTopics().contains("slowChinese"));
    }
}
