/*
 * Tests DownloadService's download of a lesson's audio into the download folder from preferences.
 * Each download is written under a "_tmp" name, renamed on success, recorded in DownloadManager
 * and announced by a notification. download builds a service and returns a Runnable that calls
 * onHandleIntent, so a test can run it inline or on its own thread. The last test serves half a
 * file from a local HTTP server and presses the notification's Cancel action in the middle of the
 * download.
 */
package com.obsalio.chineselisteningpodcast.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obsalio.chineselisteningpodcast.AppTestCase;
import com.obsalio.chineselisteningpodcast.manager.DownloadManager;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

public class DownloadServiceTest extends AppTestCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lessons 1 and 2 have files under StandInServer.DATA/media; lesson 9 is the one the tests
     * expect to fail.
     */
    private final Song[] songs = Song.getListSongFromJson("[" + song(1) + "," + song(2) + "," + song(9) + "]");
    private NotificationManager notifications;

    private static String song(int i) {
        return "{\"title\":\"Lesson " + i + "\",\"audioUrl\":\"http://s1.lessons-api.example/media/2017-" + i + ".wav\"}";
    }

    @Before
    public void setUpStorage() {
        // Each test downloads into a new temporary folder, so files and names don't leak between
        // tests.
        AppPreferences.getInstance(app).setDownloadLocation(folder.getRoot().getPath());
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the download of a song as the service's worker thread does. */
    private Runnable download(Song song) {
        Intent intent = new Intent(app, DownloadService.class).putExtra("SONG_DOWNLOAD", song);
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        // Calls onHandleIntent directly so the caller chooses the thread. The cancel test needs a
        // worker thread, while the looper is idled from the test thread.
        return () -> service.onHandleIntent(intent);
    }

    private Notification last() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // The newest posted notification, or null when none is posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private String[] recorded() {
        Song[] stored = DownloadManager.create(app).getSongs();
        String[] urls = new String[stored.length];
        for (int i = 0; i < stored.length; i++) {
            urls[i] = stored[i].getAudioUrl();
        }
        return urls;
    }

    @Test
    public void downloadsEachSongThroughATempNameNotifiesAndRecordsIt() throws Exception {
        download(songs[0]).run();
        download(songs[1]).run();

        for (String name : new String[] {"2017-1.wav", "2017-2.wav"}) {
            byte[] served = Files.readAllBytes(StandInServer.DATA.resolve("media").resolve(name));
            assertArrayEquals(served, Files.readAllBytes(new File(folder.getRoot(), name).toPath()));
            // No "_tmp" file is left after a successful download.
            assertFalse(new File(folder.getRoot(), name + "_tmp").exists());
        }
        assertEquals("Download Success!", last().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lesson 2", last().extras.getString(Notification.EXTRA_TEXT));
        // Both lessons are recorded in download order.
        assertArrayEquals(new String[] {songs[0].getAudioUrl(), songs[1].getAudioUrl()}, recorded());

        notifications.cancelAll();
        download(songs[0]).run();
        // Downloading a lesson that is already recorded posts no notification at all.
        assertEquals(null, last());
    }

    @Test
    public void failedDownloadNotifiesAndRecordsNothing() {
        download(songs[2]).run();

        assertEquals("Download Fail!", last().extras.getString(Notification.EXTRA_TITLE));
        assertEquals(0, recorded().length);
        // A failed download leaves no final file and records nothing.
        assertFalse(new File(folder.getRoot(), "2017-9.wav").exists());
    }

    @Test
    public void cancelActionStopsARunningDownload() throws Exception {
        // A server that sends the first half of the audio and the rest only after the cancel.
        CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService handlers = Executors.newCachedThreadPool();
        server.setExecutor(handlers);
        server.createContext("/", exchange -> {
            // The response declares 2048 bytes but sends only 1024 until the latch is released, or
            // 10 s pass, so the download stays in progress.
            exchange.sendResponseHeaders(200, 2048);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[1024]);
                out.flush();
                cancelled.await(10, TimeUnit.SECONDS);
                out.write(new byte[1024]);
            } catch (Exception ignored) {
                // the app has stopped reading
            }
        });
        server.start();
        // Points the HTTP proxy port at this server so the lesson's request is answered here.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Thread worker = new Thread(download(songs[0]));
            worker.start();
            // A progress above 0 means the first half has arrived and the progress notification
            // with its Cancel action is posted.
            assertTrue(idleUntil(() -> last() != null && last().extras.getInt(Notification.EXTRA_PROGRESS) > 0));
            assertEquals("Cancel", last().actions[0].title);

            // Sending the Cancel intent and idling delivers it. Only then is the latch released,
            // so the rest of the body arrives after the cancel.
            last().actions[0].actionIntent.send();
            idle();
            cancelled.countDown();
            worker.join(10000);
        } finally {
            server.stop(0);
            handlers.shutdown();
        }
        // After a cancel, the notification is gone and only the "_tmp" file remains, with no final
        // file and no record.
        assertEquals(null, last());
        assertTrue(new File(folder.getRoot(), "2017-1.wav_tmp").exists());
        assertFalse(new File(folder.getRoot(), "2017-1.wav").exists());
        assertEquals(0, recorded().length);
    }
}
