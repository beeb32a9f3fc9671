/*
 * Downloads one song's audio file for each queued intent on the IntentService worker thread. The
 * bytes go to a "_tmp" file, either in a plain folder path or in a storage-access tree URI taken
 * from preferences, and the file is then renamed to its final name. onHandleIntent runs the whole
 * flow: it checks storage and whether the song is already stored, posts a progress notification
 * with a cancel action, and copies bytes while polling the static stopRequested flag. On success
 * it records the song through DownloadManager and replaces the notification; nextNotificationId
 * supplies the id that one download's notifications share.
 */
package com.obsalio.chineselisteningpodcast.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.manager.DownloadManager;
import com.obsalio.chineselisteningpodcast.manager.SongFileManager;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.network.DataBroadcastReceiver;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;
import com.obsalio.chineselisteningpodcast.utils.Logger;
import com.obsalio.chineselisteningpodcast.utils.StorageUtils;
import com.obsalio.chineselisteningpodcast.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {
    /**
     * Volatile so that a write from another thread is seen by the copy loop. It is reset to false
     * before each download starts, so a request made while no download is running is dropped.
     */
    public static volatile boolean stopRequested = false;
    private SongFileManager downloadedSongStore;
    /**
     * Check if the external storage is writeable.
     *
     * @return true if writeable, false if not
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    {
        // Runs as part of every constructor and passes the service itself as the context.
        downloadedSongStore = SongFileManager.create(this);
    }

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!isExternalStorageMounted()) {
            Log.d("DownloadService", "External storage is not available.");
            return;
        }

        AppPreferences pref = AppPreferences.getInstance(this);

        Bundle extras = intent.getExtras();
        // The sender must put a Song under this key, because the code below uses it without a null
        // check.
        Song song = (Song) extras.getSerializable("SONG_DOWNLOAD");
        if (downloadedSongStore.isDownloaded(song)) {
            Log.d("DownloadService", "Song is already downloaded.");
            return;
        }

        Uri pathUri = null;
        String downloadLocation = pref.getDownloadLocationUri();
        String folderPath;
        // A blank URI preference selects the plain folder path. Otherwise the tree URI is resolved
        // to a filesystem path, which is used for the mkdirs, the temp-file cleanup and the log,
        // while the bytes are written through DocumentFile.
        if (StringUtils.isBlank(downloadLocation)) {
            folderPath = pref.getDownloadLocation();
        } else {
            pathUri = Uri.parse(downloadLocation);
            folderPath = StorageUtils.resolveTreePath(pathUri, this);
        }
        Logger.logInfo("DownloadService", "Folder path:" + folderPath);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Downloading")
                .setContentText(song.getTitle())
                .setSmallIcon(R.mipmap.app_icon);

        mBuilder.setAutoCancel(true);

        Intent dummyIntent = new Intent();
        PendingIntent startAppIntent =
                PendingIntent.getService(this, 0, dummyIntent, 0);
        mBuilder.setContentIntent(startAppIntent);

        Intent downloadIntent = new Intent(this, DataBroadcastReceiver.class);
        downloadIntent.setAction("com.obsalio.chineselisteningpodcast.ACTION_CANCEL_DOWNLOAD");
        PendingIntent downloadBroadcast = PendingIntent.getBroadcast(this, 0, downloadIntent, 0);
        mBuilder.addAction(R.drawable.ic_action_stop, "Cancel", downloadBroadcast);

        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(this);
        // The progress, failure and success notifications for this song all use this id, so each
        // one replaces the previous one.
        int notifId = nextNotificationId();

        mBuilder.setProgress(100, 0, false);
        mNotifyMgr.notify(notifId, mBuilder.build());
        stopRequested = false;

        // The file name is the last segment of the URL, so ".../ep12.mp3" gives "ep12.mp3"; a
        // query string would stay part of the name.
        String[] audioUrlPieces = song.getAudioUrl().split("/");
        String filename = audioUrlPieces[audioUrlPieces.length - 1];

        // Make sure the target folder exists
        new File(folderPath).mkdirs();

        Log.d("DownloadService", "Url=" + song.getAudioUrl());
        Log.d("DownloadService", "FileName=" + folderPath + File.separator + filename);

        // Writing to a "_tmp" name means a half-written file never carries the final name. A
        // leftover from an earlier run is deleted first.
        File tempFile = new File(folderPath, filename + "_tmp");
        if (tempFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            tempFile.delete();
        }

        try {
            int count;


            mBuilder.setProgress(100, 0, false);
            mNotifyMgr.notify(notifId, mBuilder.build());

            URL url = new URL(song.getAudioUrl());
            URLConnection conection = url.openConnection();
            conection.setConnectTimeout(15000);
            conection.connect();
            int lenghtOfFile = conection.getContentLength();
            // A zero length becomes 1 so that the divisions in the progress code below cannot
            // throw.
            if (lenghtOfFile == 0) lenghtOfFile = 1;
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            OutputStream output;
            DocumentFile f = null;
            // The non-short-circuit | evaluates both sides, and either one being true selects the
            // plain file output.
            if (pathUri == null | StringUtils.isBlank(downloadLocation)) {
                output = new FileOutputStream(tempFile);
            } else {
                DocumentFile pickedDir = DocumentFile.fromTreeUri(this, pathUri);
                f = pickedDir.createFile("*/*", filename + "_tmp");
                output = getContentResolver().openOutputStream(f.getUri());
            }


            byte[] data = new byte[1024];
            long total = 0;
            long beforePercent = 0;
            while ((count = input.read(data)) != -1) {
                // The flag is checked after each read and before that chunk is written. On a stop
                // the notification is removed and the partial temp file is left behind.
                if (stopRequested) {
                    Log.d("DownloadService", "Force Stop");
                    mNotifyMgr.cancel(notifId);
                    output.close();
                    input.close();
                    return;
                }
                // Integer division means an update fires only when at least 3% has arrived since
                // the last one. For example, with 1,000,000 bytes, a gap of 30,000 bytes gives 3 >
                // 2, while 29,999 bytes gives 2.
                total += count;
                // publishing the progress....

                if ((total - beforePercent) * 100 / lenghtOfFile > 2) {
                    mBuilder.setProgress(100, (int) (total * 100 / lenghtOfFile), false);
                    mNotifyMgr.notify(notifId, mBuilder.build());
                    beforePercent = total;
                }
                output.write(data, 0, count);
            }

            output.flush();

            output.close();
            input.close();

            Log.d("DownloadService", "rename data!");
            // f is non-null only when the tree URI branch created the output.
            if (f != null) {
                f.renameTo(filename);
            } else {
                //noinspection ResultOfMethodCallIgnored
                tempFile.renameTo(new File(folderPath, filename));
            }

        } catch (Exception e) {
            // Any exception, whether from the network, the stream or the document provider, lands
            // here. The bar is removed, the song is not recorded and the temp file is left behind.
            CrashReporter.report(e);

            mBuilder.setContentTitle("Download Fail!");
            mBuilder.setProgress(0, 0, false);
            mNotifyMgr.notify(notifId, mBuilder.build());
            return;
        }

        // Reached only after the copy loop ends and the rename is attempted; the result of the
        // rename is not checked.
        DownloadManager.create(this).addSong(song);
        NotificationCompat.Builder mSuccessBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Download Success!")
                .setContentText(song.getTitle())
                .setSmallIcon(R.mipmap.app_icon);
        mSuccessBuilder.setAutoCancel(true);
        PendingIntent contentIntent =
                PendingIntent.getService(this, 0, new Intent(), 0);
        mSuccessBuilder.setContentIntent(contentIntent);
        mNotifyMgr.notify(notifId, mSuccessBuilder.build());
    }

    int notifIdIdx = 1000;

    /**
     * Ids run from 1000 up to 100000 and then wrap back to 1000. The counter is an instance field,
     * so it restarts whenever a new service instance is created.
     */
    int nextNotificationId() {
        if (notifIdIdx > 100000) {
            notifIdIdx = 1000;
        }
        return notifIdIdx++;
    }
}
