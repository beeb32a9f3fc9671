package com.obsalio.chineselisteningpodcast.manager;

import android.content.Context;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.model.Song;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;
import com.obsalio.chineselisteningpodcast.utils.Logger;
import com.obsalio.chineselisteningpodcast.utils.StringUtils;

import java.io.File;

/**
 * This manager providing file access method
 */
public class SongFileManager {

    private Context context;

    private AppPreferences storage;

    private SongFileManager(Context context) {
        this.context = context;
        storage = AppPreferences.getInstance(context);
    }

    public static SongFileManager create(Context context) {
        return new SongFileManager(context);
    }

    /**
     * Check song is downloaded or not
     */
    public boolean isDownloaded(Song song) {
        boolean isDownloaded = false;
        if (song != null) {
            if (song.getAudioUrl() != null) {
                isDownloaded = fileExists(song.getAudioUrl());
            }
        }
        return isDownloaded;
    }

    /**
     * Determine file exists or not.
     */
    private boolean fileExists(String fileUrl) {
        if (fileUrl == null || fileUrl.length() == 0) {
            return false;
        }

        // Example: "x/y/ep1.mp3" splits into x, y, ep1.mp3, so ep1.mp3 is looked for. String.split
        // drops trailing empty parts, so "x/y/" yields y.
        String[] fileUrlArray = fileUrl.split("/");
        int fileNameIndex = fileUrlArray.length - 1;
        String filename = fileUrlArray[fileNameIndex];
        File location = new File(storage.getDownloadLocation(), filename);

        if (!location.exists()) {
            // not exist
            return false;
        } else {
            return true;
        }
    }

    /**
     * Delete song
     */
    public boolean deleteSong(Song song) {
        boolean isSuccess = false;
        if (song != null) {
            if (song.getAudioUrl() != null) {
                isSuccess = deleteFile(song.getAudioUrl());
            }
        }
        return isSuccess;
    }

    /**
     * Delete by fileUrl
     */
    private boolean deleteFile(String fileUrl) {
        // Any exception is reported and gives false. This includes findFile returning null for a
        // name missing from the tree.
        boolean delete = false;

        try {

            String[] fileUrlArray = fileUrl.split("/");
            int fileNameIndex = fileUrlArray.length - 1;
            String filename = fileUrlArray[fileNameIndex];

            String pathLocation = storage.getDownloadLocationUri();

            // A blank stored URI means the plain file path is used; otherwise the stored tree URI
            // is searched for a child with the same filename.
            if (StringUtils.isBlank(pathLocation)) {
                File location = new File(storage.getDownloadLocation(), filename);

                delete = location.delete();
            } else {
                Logger.logInfo("SongManager", "Delete using uri");
                DocumentFile df = DocumentFile.fromTreeUri(context, Uri.parse(pathLocation));
                DocumentFile f = df.findFile(filename);
                delete = f.delete();
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }

        return delete;
    }

    public String getLocalUri(Song song) {
        String[] fileUrlArray = song.getAudioUrl().split("/");
        int fileNameIndex = fileUrlArray.length - 1;
        String filename = fileUrlArray[fileNameIndex];

        return "file:///" + storage.getDownloadLocation() + File.separator + filename;
    }
}
