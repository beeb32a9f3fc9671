/*
 * Keeps an in-memory list of songs, loaded from a JSON string in SharedPreferences when
 * constructed, and writes the whole list back as JSON after each change. Songs are matched by
 * audio URL, ignoring case: addSong skips a URL already present, and removeSong drops the first
 * match. Each create call builds a new instance that rereads storage, so separate instances don't
 * see each other's later changes until load is called again.
 */
package com.obsalio.chineselisteningpodcast.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.chineselisteningpodcast.model.Song;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadManager {

    private ArrayList<Song> songs;
    private Context context;

    private DownloadManager(Context context) {
        this.context = context;
        load();
    }

    public static DownloadManager create(Context context) {
        return new DownloadManager(context);
    }

    public void addSong(Song song) {
        // A song whose URL is already listed is ignored and nothing is saved.
        if (!containsSong(song)) {
            songs.add(song);
            saveSongs();
        }
    }

    public void removeSong(Song song) {
        // A song with a null URL removes nothing. The break right after the removal means the
        // for-each iterator is never advanced over the changed list.
        if (song.getAudioUrl() != null) {
            for (Song eachSong :
                    songs) {
                if (eachSong.getAudioUrl().equalsIgnoreCase(song.getAudioUrl())) {
                    // found
                    songs.remove(eachSong);
                    saveSongs();

                    break;
                }
            }
        }
    }

    /**
     * position must lie in 0..size-1, or ArrayList throws before anything is saved.
     */
    public void removeSongAt(int position) {
        songs.remove(position);
        saveSongs();
    }

    public void replaceSongs(Song[] newSongs) {
        // The array is stored first, then its elements are copied into the list in the same order.
        saveSongArray(newSongs);
        songs.clear();
        if (newSongs != null) {
            for (Song eachSong :
                    newSongs) {
                songs.add(eachSong);
            }
        }
    }

    /**
     * False for an empty list or a null song; otherwise true when any listed URL equals the song's
     * URL, ignoring case.
     */
    private boolean containsSong(Song song) {
        if (songs == null || songs.size() == 0) {
            return false;
        }
        if (song != null) {
            String songAudioUrl = song.getAudioUrl();
            for (Song eachSong : songs) {
                if (eachSong.getAudioUrl().equalsIgnoreCase(songAudioUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new array, so changing it doesn't change the list, though the Song objects
     * themselves are shared.
     */
    public Song[] getSongs() {
        Song[] songArray = new Song[songs.size()];
        songs.toArray(songArray);
        return songArray;
    }

    // STORAGE
    private static final String KEY_DOWNLOAD_DATA_LIST_SONG = "DownloadManagerData_ListSong2";
    private static final String PREF_NAME = "DownloadManagerData";

    /**
     * Serialises the current list through getSongs and overwrites the single stored JSON entry.
     */
    private void saveSongs() {
        if (songs != null) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            Song[] songsArray = getSongs();
            String json = Song.toJsonString(songsArray);
            editor.putString(KEY_DOWNLOAD_DATA_LIST_SONG, json);
            editor.apply(); // async
        }
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void saveSongArray(Song[] newSongs) {
        if (newSongs != null) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            String json = Song.toJsonString(newSongs);
            editor.putString(KEY_DOWNLOAD_DATA_LIST_SONG, json);
            editor.apply(); // async
        }
    }


    /**
     * A missing key gives an empty list. Otherwise the parsed array is copied into a new
     * ArrayList, because the list from Arrays.asList alone has a fixed size and add or remove on
     * it would fail.
     */
    public void load() {
        String json = getPrefs(context).getString(KEY_DOWNLOAD_DATA_LIST_SONG, null);
        if (json == null) {
            songs = new ArrayList<>();
        } else {
            Song[] songArray = Song.getListSongFromJson(json);
            List<Song> listSong = Arrays.asList(songArray);
            songs = new ArrayList<>(listSong);
        }
    }
}
