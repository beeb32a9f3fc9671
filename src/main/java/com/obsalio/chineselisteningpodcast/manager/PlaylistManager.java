/*
 * Holds two persisted song lists, the playlist and the watched songs, both stored as JSON strings
 * in one SharedPreferences file and read together by load. A single instance is kept. getInstance
 * stores the given Context in a static field before the first construction, because the
 * constructor's load reads preferences through it. Each change rewrites the whole JSON of the list
 * it touched, while replaceSongs saves and then reloads both lists. Membership tests and removal
 * match songs by audio URL, ignoring case.
 */
package com.obsalio.chineselisteningpodcast.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsalio.chineselisteningpodcast.model.Song;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistManager {

    private ArrayList<Song> songs;
    private ArrayList<Song> watchedSongs;
    private static PlaylistManager instance;
    /**
     * Static and overwritten on every getInstance call; every storage method reads preferences
     * through it.
     */
    private static Context context;

    private PlaylistManager() {
        load();
    }

    public static PlaylistManager getInstance(Context context) {
        // Must run before construction, since the constructor calls load, which needs this
        // Context.
        PlaylistManager.context = context;
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    public void addSong(Song song) {
        // No duplicate check here, unlike DownloadManager.addSong; callers can ask containsSong
        // first.
        songs.add(song);
        saveSongs();
    }

    public void addWatchedSong(Song song) {
        // Appends even if the URL is already in the watched list.
        watchedSongs.add(song);
        saveWatchedSongs();
    }

    /**
     * Only the first song with a matching URL is removed; the break stops iteration right after
     * the list is changed.
     */
    public void removeSong(Song song) {
        if (song.getAudioUrl() != null) {
            for (Song eachSong : songs) {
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

    /**
     * Stores the new order and reloads the in-memory lists from it. A null array changes nothing.
     */
    public void replaceSongs(Song[] newSongs) {
        saveSongArray(newSongs);
        // load reads back what saveSongArray just put; apply updates the in-memory preferences at
        // once, so the reload sees the new JSON before the disk write finishes.
        load();
    }

    /**
     * False for an empty playlist or a null song; otherwise true when any listed URL equals the
     * song's URL, ignoring case.
     */
    public boolean containsSong(Song song) {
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
     * Same test as containsSong, run on the watched list.
     */
    public boolean containsWatchedSong(Song song) {
        if (watchedSongs == null || watchedSongs.size() == 0) {
            return false;
        }
        if (song != null) {
            String songAudioUrl = song.getAudioUrl();
            for (Song eachSong : watchedSongs) {
                if (eachSong.getAudioUrl().equalsIgnoreCase(songAudioUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new array; the Song objects are shared with the list.
     */
    public Song[] getSongs() {
        Song[] songArray = new Song[songs.size()];
        songs.toArray(songArray);
        return songArray;
    }

    public Song[] getWatchedSongs() {
        Song[] songArray = new Song[watchedSongs.size()];
        watchedSongs.toArray(songArray);
        return songArray;
    }

    // STORAGE
    private static final String KEY_PLAYLIST_DATA_LIST_SONG = "PlaylistManagerData_ListSong2";
    /**
     * Separate key in the same file, so the two lists are saved independently.
     */
    private static final String KEY_DATA_LIST_WATCHED_SONG = "PlaylistManagerData_ListSongWatched2";
    private static final String PREF_NAME = "PlaylistManagerData";

    private void saveSongs() {
        if (songs != null) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            Song[] songsArray = getSongs();
            String json = Song.toJsonString(songsArray);
            editor.putString(KEY_PLAYLIST_DATA_LIST_SONG, json);
            editor.apply(); // async
        }
    }

    private void saveSongArray(Song[] newSongs) {
        if (newSongs != null) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            String json = Song.toJsonString(newSongs);
            editor.putString(KEY_PLAYLIST_DATA_LIST_SONG, json);
            editor.apply(); // async
        }
    }

    private void saveWatchedSongs() {
        if (watchedSongs != null && context != null) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            Song[] songsArray = getWatchedSongs();
            String json = Song.toJsonString(songsArray);
            editor.putString(KEY_DATA_LIST_WATCHED_SONG, json);
            editor.apply(); // async
        }
    }

    /**
     * Each list falls back to an empty ArrayList when its key is absent. Parsed arrays are copied
     * into resizable lists so that add and remove work on them.
     */
    public void load() {
        // load songs
        String json = getPrefs(context).getString(KEY_PLAYLIST_DATA_LIST_SONG, null);

        if (json == null) {
            songs = new ArrayList<>();
        } else {
            Song[] songArray = Song.getListSongFromJson(json);
            List<Song> listSong = Arrays.asList(songArray);
            songs = new ArrayList<>(listSong);
        }

        // LOAD watched songs
        String watchedJson = getPrefs(context).getString(KEY_DATA_LIST_WATCHED_SONG, null);

        if (watchedJson == null) {
            watchedSongs = new ArrayList<>();
        } else {
            Song[] songArray = Song.getListSongFromJson(watchedJson);
            List<Song> listSong = Arrays.asList(songArray);
            watchedSongs = new ArrayList<>(listSong);
        }
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
