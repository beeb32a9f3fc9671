/*
 * Robolectric tests of MainActivity built on AppTestCase. Each test starts the activity, sometimes
 * after changing stored config or purchases, and then checks ads, dialogs, broadcasts, toasts or
 * started intents. Helpers read the latest network broadcast, switch the shadowed connectivity
 * state, count shown WhatsNewDialogs, and read text from laid-out list rows. Several tests call
 * startMain more than once and rely on state kept in preferences between those launches.
 */
package com.obsalio.chineselisteningpodcast.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.model.config.UpdateSetting;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;
import com.obsalio.chineselisteningpodcast.view.WhatsNewDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class MainActivityTest extends AppTestCase {
    /**
     * The query that openStorePage receives for this app; the tests prefix it with the market or
     * web scheme.
     */
    private static final String STORE_QUERY = "details?id=com.obsalio.chineselisteningpodcast";

    @Test
    public void bannerIsAdmobByDefaultFacebookForFbAndNoneWhenUpgraded() {
        // A default launch fills the ads container with exactly one child whose text is Ad.
        LinearLayout ads = startMain().findViewById(R.id.adsContainer);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.e);
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, ads.getVisibility());

        // With the stored ads category set to fb, the next launch puts a child of a different
        // class in the container.
        storeConfig(config -> config.getAdsSetting().adsCat = "fb");
        ads = startMain().findViewById(R.id.adsContainer);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof com.facebook.ads.h);
        assertEquals(View.VISIBLE, ads.getVisibility());

        // A purchase wins over any category: the container is emptied and hidden.
        AppPreferences.getInstance(app).setAdsPurchased(true);
        ads = startMain().findViewById(R.id.adsContainer);
        assertEquals(0, ads.getChildCount());
        assertEquals(View.GONE, ads.getVisibility());
    }

    @Test
    public void playingALessonShowsAnInterstitialOnlyAfterTheDelay() {
        MainActivity main = startMain();
        // Template for a lesson with a title, a number in the audio url and one Chinese
        // transcript; two lessons are built from it.
        String lesson = "{\"title\":\"%s\",\"audioUrl\":\"http://s1.lessons-api.example/media/2017-%d.wav\","
                + "\"topics\":[{\"language\":\"Chinese\",\"content\":\"<p>%s</p>\"}]}";
        Song[] songs = Song.getListSongFromJson("[" + String.format(lesson, "Tea", 1, "茶") + ","
                + String.format(lesson, "Subway", 2, "地铁") + "]");
        // The interstitial bookkeeping lives in this preferences file: a show count and the time
        // of the last show.
        SharedPreferences shown = app.getSharedPreferences("AdsManager_PREFSNAME", Context.MODE_PRIVATE);

        // The first play shows an interstitial, which is counted once and stamped with a nonzero
        // time.
        main.playSongs(songs, 1);
        idle();
        assertEquals(1, shown.getInt("PROPERTY_NSHOWADS", 0));
        assertTrue(shown.getLong("PROPERTY_LASTOPENADS", 0) > 0);

        // Playing again with no time passed leaves the count at 1, so no second interstitial
        // appears.
        main.playSongs(songs, 0);
        idle();
        assertEquals(1, shown.getInt("PROPERTY_NSHOWADS", 0));
    }

    @Test
    public void nativeAdRowsInterleaveLessonsByDistanceAndStart() {
        storeConfig(config -> {
            // The first ad comes after one lesson and then every second row, so with three lessons
            // the six rows alternate.
            config.getAdsSetting().nativeListSetting.item_start = 1;
            config.getAdsSetting().nativeListSetting.distance = 2;
        });
        RecyclerView list = startMain().findViewById(R.id.listView);
        // The looper is run until the adapter reports six rows, since the lessons are not there
        // right after launch.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 6));

        int[] types = new int[6];
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        // The row texts checked below show that type 1 marks lesson rows and type 2 marks ad rows.
        assertArrayEquals(new int[]{1, 2, 1, 2, 1, 2}, types);
        // Measuring and laying out the list makes it create row views, and 4000 px is tall enough
        // for all six, so a child index equals its adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        assertEquals("Sample ad 1", rowText(list, 1, R.id.native_ad_title));
        assertEquals("Taking the Subway", rowText(list, 2, R.id.label));
    }

    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void forcedUpdateFromConfigOffersQuitAndCannotBeCancelled() {
        storeConfig(config -> {
            UpdateSetting update = config.getUpdateSetting();
            update.update_isEnable = 1;
            update.update_isForce = 1;
            update.update_version = 3;
            update.update_title = "New lessons";
        });
        MainActivity main = startMain();

        // The update dialog is up right after launch. It is titled from config, has a Quit button,
        // and cannot be dismissed with back.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New lessons", shadowOf(dialog).getTitle().toString());
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/" + STORE_QUERY + "&referrer=utm_source%3Dbbcv3_update",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static long whatsNewShown() {
        // Counts WhatsNewDialogs shown since the test began; the shadow list keeps growing across
        // several startMain calls within one test.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WhatsNewDialog).count();
    }

    @Test
    public void whatsNewShowsOncePerVersionButNotOnTheFirstLaunch() {
        // The first launch never shows the dialog, the second does, and a third on the same
        // version does not.
        startMain();
        assertEquals(0, whatsNewShown());
        startMain();
        assertEquals(1, whatsNewShown());
        startMain();
        assertEquals(1, whatsNewShown());

        // Raising the installed versionCode makes the next launch show the dialog once more.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        startMain();
        assertEquals(2, whatsNewShown());
    }

    private int lastNetworkStatus() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast counts, and it must be INTERNET_STATUS; in the assertions below,
        // STATUS is 1 when offline and 0 when online.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("INTERNET_STATUS", last.getAction());
        return last.getIntExtra("STATUS", -1);
    }

    private void networkChange(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets the active network the app will see, then sends the connectivity broadcast so
        // MainActivity's receiver runs while the looper idles.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void networkStatusIsBroadcastAndTheAdsContainerReturnsOnline() {
        View ads = startMain().findViewById(R.id.adsContainer);
        ads.setVisibility(View.GONE);

        // Going offline broadcasts status 1 and leaves the container hidden.
        networkChange(false);
        assertEquals(1, lastNetworkStatus());
        assertEquals(View.GONE, ads.getVisibility());

        networkChange(true);
        assertEquals(0, lastNetworkStatus());
        assertEquals(View.VISIBLE, ads.getVisibility());

        // Bought remove_ads: the container stays hidden when the network returns.
        ads.setVisibility(View.GONE);
        AppPreferences.getInstance(app).setAdsPurchased(true);
        networkChange(true);
        assertEquals(View.GONE, ads.getVisibility());
    }

    @Test
    public void backPressedTwiceWithinTwoSecondsLeaves() {
        MainActivity main = startMain();
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // 2.1 s passes, beyond the two-second window, so the next press counts as a first press
        // again and shows a second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // A press within the window of the previous one finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageOrItsWebFallback() {
        MainActivity main = startMain();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        NavigationView navigation = main.findViewById(R.id.navigation_view);

        navigation.getMenu().performIdentifierAction(R.id.menu_rate, 0);
        assertEquals("https://play.google.com/store/apps/" + STORE_QUERY,
                shadowOf(main).getNextStartedActivity().getDataString());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + STORE_QUERY));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        navigation.getMenu().performIdentifierAction(R.id.menu_rate, 0);
        assertEquals("market://" + STORE_QUERY, shadowOf(main).getNextStartedActivity().getDataString());
    }
}
