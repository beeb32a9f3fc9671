/*
 * Drives the play-lesson screen through MainActivity with three lessons parsed from JSON, and
 * checks both its widgets and the music service's state. Each test starts the activity and calls
 * playSongs with a start index. It waits on the looper so the fragment is attached and the player
 * ticks, then stores the container fragment's view in screen. The helpers text, click and menu all
 * read from screen, so it must be set before they are used. The musicService, app, startMain and
 * idle helpers come from AppTestCase.
 */
package com.obsalio.chineselisteningpodcast.activity.fragment.playsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.manager.PlaylistManager;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.services.MusicService.PlayerState;
import com.obsalio.chineselisteningpodcast.services.MusicService.RepeatMode;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;


public class PlaySongFragmentTest extends AppTestCase {
    /**
     * Three lessons, "Lesson 1" to "Lesson 3", so index 1 is "Lesson 2"; the tests match against
     * these titles and transcript snippets.
     */
    private final Song[] songs = Song.getListSongFromJson("[" + song(1) + "," + song(2) + "," + song(3) + "]");
    private View screen;

    /**
     * Builds one lesson's JSON with a Chinese topic "<p>zh i</p>" and an English topic "<p>en
     * i</p>". The transcript assertions compare the WebView's last loaded data with exactly these
     * strings.
     */
    private static String song(int i) {
        return "{\"title\":\"Lesson " + i + "\",\"audioUrl\":\"http://s1.lessons-api.example/media/2017-" + i
                + ".wav\",\"topics\":[{\"language\":\"Chinese\",\"content\":\"<p>zh " + i
                + "</p>\"},{\"language\":\"English\",\"content\":\"<p>en " + i + "</p>\"}]}";
    }

    /** Plays the lessons from the second one, as tapping it in a list does, until the first tick. */
    private MainActivity playSecond() {
        MainActivity main = startMain();
        main.playSongs(songs, 1);
        idleMs(900);
        // The lookup comes after idling because playSongs puts the fragment into R.id.container
        // through a fragment transaction.
        screen = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        return main;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // 900 ms lets the state change and at least one progress tick reach the labels before the
        // caller asserts.
        idleMs(900);
    }

    private void menu(int id) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Menu actions only open dialogs, start activities or change storage, so 20 ms is enough
        // and no player tick is awaited.
        idleMs(20);
    }

    /** Minutes until the player's stop alarm, or -1 when none is set. */
    private long stopAlarmMinutes() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only alarms whose saved intent action is "Stop" count. The remaining time is rounded to
        // whole minutes, so a 15-minute alarm read a few milliseconds later gives 14.99… and
        // rounds to 15.
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> "Stop".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .mapToLong(a -> Math.round((a.triggerAtTime - System.currentTimeMillis()) / 60000.0)).findFirst().orElse(-1);
    }

    @Test
    public void playsTheListAtTheIndexWithItsControlsAndTimeLabels() {
        playSecond();
        assertEquals(1, musicService.getCurrentIndex());
        assertEquals(PlayerState.PLAYING, musicService.getState());
        assertEquals("Lesson 2", text(R.id.toolbar_title));
        // "01:30" is 90 000 ms. The seek below sets progress 50, which the label expects to read
        // as half of that: 50/100 × 90 s = 45 s, or "00:45".
        assertEquals("01:30", text(R.id.txt_total_time));

        SeekBar seekBar = screen.findViewById(R.id.seek_bar_progress);
        seekBar.setProgress(50);
        // setProgress alone only moves the bar. Calling onStopTrackingTouch is what makes the
        // screen seek, as a finished drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idleMs(1);
        assertEquals("00:45", text(R.id.txt_current_time));

        click(R.id.play_or_pause);
        assertEquals(PlayerState.PAUSE, musicService.getState());
        click(R.id.play_or_pause);
        assertEquals(PlayerState.PLAYING, musicService.getState());

        // Each tap moves the service one step through the repeat modes: the first gives REPEAT_ALL
        // and the second REPEAT_ONE.
        click(R.id.play_mode);
        assertEquals(RepeatMode.REPEAT_ALL, musicService.getRepeatMode());
        click(R.id.play_mode);
        assertEquals(RepeatMode.REPEAT_ONE, musicService.getRepeatMode());

        // The second tap comes before any idling, while the next lesson is still loading. It only
        // shows the "Loading…" toast and is ignored, so the index ends at 2 and not 1.
        screen.findViewById(R.id.play_next).performClick();
        screen.findViewById(R.id.play_pre).performClick();
        assertEquals("Loading…", ShadowToast.getTextOfLatestToast());
        idleMs(900);
        assertEquals(2, musicService.getCurrentIndex());
        assertEquals("Lesson 3", text(R.id.toolbar_title));
        click(R.id.play_pre);
        assertEquals("Lesson 2", text(R.id.toolbar_title));

        // Stop resets both time labels to "00:00", not just the current time.
        click(R.id.btnStop);
        assertEquals(PlayerState.STOP, musicService.getState());
        assertEquals("00:00", text(R.id.txt_current_time));
        assertEquals("00:00", text(R.id.txt_total_time));
    }

    @Test
    public void aLessonThatNeverLoadsShowsTheServiceRepeatMode() {
        // A negative preparation delay: the lesson never gets prepared, so no progress tick plays.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(90000, -1));
        MainActivity main = startMain();
        main.playSongs(songs, 0);
        idleMs(900);
        assertEquals(PlayerState.LOADING, musicService.getState());
        // The repeat-single icon shows here even though no tick has run, so the button reflects
        // the service's repeat mode as soon as the screen binds.
        ImageView mode = main.findViewById(R.id.play_mode);
        assertEquals(R.drawable.btn_playing_mode_repeat_single, shadowOf(mode.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void transcriptPageLanguageMenuAndPlaylistPage() {
        playSecond();
        WebView web = screen.findViewById(R.id.web_transcript);
        // With no choice made, the transcript shows the first topic, the Chinese one.
        assertEquals("<p>zh 2</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        menu(R.id.ic_menu_switch_language);
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the language dialog is the second topic, English.
        shadowOf(languages.getListView()).performItemClick(1);
        assertEquals("<p>en 2</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        ListView playlist = screen.findViewById(R.id.listView);
        assertEquals(3, playlist.getAdapter().getCount());
        // The row at the playing index shows its txtPlaying marker.
        assertEquals(View.VISIBLE, playlist.getAdapter().getView(1, null, playlist).findViewById(R.id.txtPlaying).getVisibility());
        // Tapping a playlist row plays that index. The transcript then shows the new lesson's
        // Chinese text, so the English choice does not carry over to the next lesson.
        playlist.getAdapter().getView(2, null, playlist).performClick();
        idleMs(900);
        assertEquals(2, musicService.getCurrentIndex());
        assertEquals(PlayerState.PLAYING, musicService.getState());
        assertEquals("Lesson 3", text(R.id.toolbar_title));
        assertEquals("<p>zh 3</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, playlist.getAdapter().getView(2, null, playlist).findViewById(R.id.txtPlaying).getVisibility());
    }

    @Test
    public void shareBookmarkSleepTimerAndSpeed() {
        MainActivity main = startMain();
        // Enabled before playSongs so the alarm menu item can open the timer dialog once the
        // service is bound.
        AppPreferences.getInstance(app).setAlarmEnabled(true);
        main.playSongs(songs, 1);
        // Runs the transaction without idling the looper, so the fragment exists but the service
        // connection has not yet been delivered.
        main.getSupportFragmentManager().executePendingTransactions();
        screen = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        Dialog before = ShadowDialog.getLatestDialog();
        menu(R.id.ic_menu_alarm); // the service is not bound yet: no timer dialog
        assertSame(before, ShadowDialog.getLatestDialog());
        // Idling delivers the service binding and the first tick, after which the alarm menu
        // works.
        idleMs(900);

        menu(R.id.ic_menu_share);
        // Share starts a chooser whose wrapped intent carries the lesson title as its text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Lesson 2", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Bookmark toggles: the first tap adds the song to the saved playlist and the second
        // removes it.
        menu(R.id.ic_menu_bookmark);
        assertTrue(PlaylistManager.getInstance(app).containsSong(songs[1]));
        menu(R.id.ic_menu_bookmark);
        assertFalse(PlaylistManager.getInstance(app).containsSong(songs[1]));

        menu(R.id.ic_menu_alarm);
        Dialog timer = ShadowDialog.getLatestDialog();
        // The timer dialog opens at 30 minutes.
        assertEquals("Stop playing after 30 minutes", ((TextView) timer.findViewById(R.id.txt_alarm)).getText().toString());
        ((SeekBar) timer.findViewById(R.id.seek_bar_alarm)).setProgress(0);
        // Moving the seek bar alone schedules nothing. The choice only takes effect when the
        // dialog is dismissed.
        assertEquals(-1, stopAlarmMinutes());
        // Dismissing at progress 0 cancels the timer and shows the "Timer cancelled" toast.
        timer.dismiss();
        idleMs(20);
        assertEquals("Timer cancelled", ShadowToast.getTextOfLatestToast());
        menu(R.id.ic_menu_alarm);
        timer = ShadowDialog.getLatestDialog();
        ((SeekBar) timer.findViewById(R.id.seek_bar_alarm)).setProgress(15);
        timer.dismiss();
        idleMs(20);
        assertEquals("Stop playing after 15 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals(15, stopAlarmMinutes());

        // Without a purchase, the speed label opens an "Upgrade" dialog. After
        // setAdsPurchased(true) it opens a popup list of four speeds, with "0.75x" at position 1.
        click(R.id.txt_speed);
        AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Upgrade", ((TextView) upgrade.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        upgrade.dismiss();
        AppPreferences.getInstance(app).setAdsPurchased(true);
        click(R.id.txt_speed);
        PopupWindow speeds = shadowOf(app).getLatestPopupWindow();
        assertTrue(speeds.isShowing());
        ListView speedItems = (ListView) speeds.getContentView();
        assertEquals(4, speedItems.getCount());
        assertEquals("0.75x", ((MenuItem) speedItems.getItemAtPosition(1)).getTitle());
    }
}
