/*
 * Drives MusicService through its public calls, the intents its foreground notification sends,
 * headset broadcasts, its audio-focus listener and a fired alarm, then checks the resulting
 * PlayerState, index, position and notification text. Every test loads the same three lessons
 * through play, which idles the main looper so loading can reach PLAYING. Notification taps and
 * the alarm only record service starts on the application, so deliverStarts must run before any
 * state is read. musicService, app and the idling helpers are inherited from AppTestCase.
 */
package com.obsalio.chineselisteningpodcast.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.activity.MainActivity;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.services.MusicService.PlayerState;
import com.obsalio.chineselisteningpodcast.services.MusicService.RepeatMode;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

public class MusicServiceTest extends AppTestCase {

    /**
     * Every field of the lesson JSON carries i, so index n is titled "Lesson n+1" and the songs
     * are told apart by number.
     */
    private static String song(int i) {
        return "{\"title\":\"Lesson " + i + "\",\"audioUrl\":\"http://s1.lessons-api.example/media/2017-" + i
                + ".wav\",\"topics\":[{\"language\":\"Chinese\",\"content\":\"<p>" + i + "</p>\"}]}";
    }

    /**
     * The whole list is replaced on each call; the 20 ms idle is what lets LOADING become PLAYING,
     * as the last test shows.
     */
    private void play(int index) {
        musicService.setSongList(Song.getListSongFromJson("[" + song(1) + "," + song(2) + "," + song(3) + "]"));
        musicService.setCurrentIndex(index);
        musicService.playSong();
        idleMs(20);
    }

    /** Hands the intents started for the service to it, as the system does. */
    private void deliverStarts() {
        // Delivers recorded starts in order, with flags 0 and start id 1, until none is left.
        // Without this the service never sees a tap, and a later check would meet an old intent
        // first.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            musicService.onStartCommand(i, 0, 1);
        }
        idleMs(20);
    }

    private View notificationView() {
        // Inflates the notification posted last, so each call shows the newest content rather than
        // a view built earlier.
        return shadowOf(musicService).getLastForegroundNotification().bigContentView.apply(app, null);
    }

    private void tapNotification(int buttonId) {
        notificationView().findViewById(buttonId).performClick();
        deliverStarts();
    }

    @Test
    public void notificationButtonsDrivePlaybackAndItsTapReopensThePlayer() throws Exception {
        play(0);
        assertEquals(PlayerState.PLAYING, musicService.getState());

        // The title is read from a freshly inflated notification, so this also checks that a new
        // notification was posted for the new song.
        tapNotification(R.id.ic_not_next);
        assertEquals(1, musicService.getCurrentIndex());
        assertEquals(PlayerState.PLAYING, musicService.getState());
        assertEquals("Lesson 2", ((TextView) notificationView().findViewById(R.id.txt_not_title_book)).getText().toString());
        tapNotification(R.id.ic_not_play_pause);
        assertEquals(PlayerState.PAUSE, musicService.getState());
        tapNotification(R.id.ic_not_play_pause);
        assertEquals(PlayerState.PLAYING, musicService.getState());
        tapNotification(R.id.ic_not_next);
        tapNotification(R.id.ic_not_prev);
        assertEquals(1, musicService.getCurrentIndex());

        // Sending the content intent records an activity start. Delivering it through newIntent to
        // a MainActivity already set up must show the current title and leave the index and state
        // unchanged.
        shadowOf(musicService).getLastForegroundNotification().contentIntent.send();
        Intent reopen = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.newIntent(reopen);
        idleMs(20);
        TextView title = main.get().findViewById(R.id.toolbar_title);
        assertEquals("Lesson 2", title.getText().toString());
        assertEquals(1, musicService.getCurrentIndex());
        assertEquals(PlayerState.PLAYING, musicService.getState());

        // Stop also takes the service out of the foreground.
        tapNotification(R.id.ic_not_stop);
        assertEquals(PlayerState.STOP, musicService.getState());
        assertTrue(shadowOf(musicService).isForegroundStopped());
    }

    @Test
    public void headsetAudioFocusAndStopTimerPauseResumeAndStop() throws Exception {
        play(0);
        // Unplugging (state 0) pauses and plugging in (state 1) resumes with the headset
        // preference as the setup leaves it. Turning the preference off below makes unplugging
        // leave playback running.
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idleMs(20);
        assertEquals(PlayerState.PAUSE, musicService.getState());
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idleMs(20);
        assertEquals(PlayerState.PLAYING, musicService.getState());

        AppPreferences.getInstance(app).setHeadSetAuto(false);
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idleMs(20);
        assertEquals(PlayerState.PLAYING, musicService.getState());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the last focus request is called directly. A loss is checked by idling
        // until the pause shows, not right after the call.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(idleUntil(() -> musicService.getState() == PlayerState.PAUSE));
        // Played and paused again by hand while the focus is away: full volume, and the gain
        // leaves it paused.
        musicService.start(false);
        // Reflection reaches the private mediaPlayer field so that the shadow player's left volume
        // can be read.
        Field player = MusicService.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertEquals(1f, shadowOf((MediaPlayer) player.get(musicService)).getLeftVolume(), 0f);
        musicService.pause(false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.PAUSE, musicService.getState());
        // A loss while playing, then a gain, resumes playback. A pause by hand before the loss
        // keeps it paused after the gain.
        musicService.start(false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(idleUntil(() -> musicService.getState() == PlayerState.PAUSE));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.PLAYING, musicService.getState());
        musicService.pause(false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlayerState.PAUSE, musicService.getState());
        musicService.start(false);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm is taken as the stop timer, and its intent reaches the service
        // through deliverStarts. Stopping abandons the same focus listener, and the next start
        // makes a new request object.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
        deliverStarts();
        assertEquals(PlayerState.STOP, musicService.getState());
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
        Object stopped = shadowOf(audio).getLastAudioFocusRequest();
        musicService.start(false);
        assertNotSame(stopped, shadowOf(audio).getLastAudioFocusRequest());
    }

    @Test
    public void completionRepeatsTheSongOrWrapsToTheFirst() {
        // Index 2 is the last lesson, and REPEAT_ONE is the mode at this point. The 92.5 s and 90
        // s idles are sized to the length these files play for in the test player. The track ends
        // and restarts, so the index stays 2 and the position is in its third second.
        play(2);
        assertEquals(RepeatMode.REPEAT_ONE, musicService.getRepeatMode());
        idleMs(92_500);
        assertEquals(2, musicService.getCurrentIndex());
        assertEquals(2, musicService.getPosition() / 1000);

        // With REPEAT_ALL, the end of the last lesson wraps to index 0, again about 2 s in.
        musicService.setRepeatMode(RepeatMode.REPEAT_ALL);
        idleMs(90_000);
        assertEquals(0, musicService.getCurrentIndex());
        assertEquals(2, musicService.getPosition() / 1000);
    }

    @Test
    public void startPauseStopStatesAndNextPreviousAtTheEnds() {
        // With no list loaded, start and pause leave the state at INIT.
        musicService.start(false);
        musicService.pause(false);
        assertEquals(PlayerState.INIT, musicService.getState());
        assertFalse(musicService.playNext());

        play(0);
        assertFalse(musicService.playPrevious());
        assertEquals(0, musicService.getCurrentIndex());
        musicService.pause(false);
        assertEquals(PlayerState.PAUSE, musicService.getState());
        musicService.start(false);
        assertEquals(PlayerState.PLAYING, musicService.getState());
        // Pause after stop keeps STOP. Start from STOP passes through LOADING and reaches PLAYING
        // only after the looper runs.
        musicService.stop();
        musicService.pause(false);
        assertEquals(PlayerState.STOP, musicService.getState());
        musicService.start(false);
        assertEquals(PlayerState.LOADING, musicService.getState());
        idleMs(20);
        assertEquals(PlayerState.PLAYING, musicService.getState());

        // At the last index the index does not move.
        musicService.setCurrentIndex(2);
        assertFalse(musicService.playNext());
        assertEquals(2, musicService.getCurrentIndex());
    }
}
