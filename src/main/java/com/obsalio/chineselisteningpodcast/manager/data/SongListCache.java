/*
 * Stores per-list song arrays as Gson JSON in the "LIST_SONG_PREF_SV3" preferences file, alongside
 * the year-filter setting and a playlist guide flag. Each cached array is keyed by list and song
 * id. Writing it also stamps the write time under a second key, which getLastUpdateTime reads
 * back. The single instance holds no state besides the default year JSON, and every call works
 * through the Context it is given.
 */
package com.obsalio.chineselisteningpodcast.manager.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obsalio.chineselisteningpodcast.CrashReporter;
import com.obsalio.chineselisteningpodcast.model.Song;

/**
 * Song List Cache is save on SharedPreferent
 */

public class SongListCache {
    private static SongListCache instance;
    /**
     * Fallback for getYearSetting when nothing is stored: one entry for list 0 with a
     * comma-separated year string that YearFilterCache parses.
     */
    private String defaultYearJson = "[\n" +
            "        {\n" +
            "            \"id\": 0,\n" +
            "            \"year\": \"2017,2016,2015,2014,2013,2011,2010,2009\"\n" +
            "        }]";

    public static SongListCache getInstance() {
        if (instance == null) {
            instance = new SongListCache();
        }

        return instance;
    }

    private SongListCache() {
    }

    public boolean isPlaylistGuideShown(Context context) {
        // Reads as true when the flag was never stored.
        return getPreferences(context).getBoolean("show_guide_playlist", true);
    }

    public void setPlaylistGuideShown(Context context, boolean b) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("show_guide_playlist", b);
        editor.apply();
    }

    public String getYearSetting(Context context) {
        return getPreferences(context).getString("list_year_setting", defaultYearJson);
    }

    public void setYearSetting(Context context, String yearSetting) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("list_year_setting", yearSetting);
        editor.apply();
    }

    public Song[] getCachedSongs(int listId, int songId, Context context) {
        Log.d("debug", "getListSongInCache " + listId + "  " + songId);
        Song[] song;
        // For list 0 and song 5 the key is "0___5". An absent key yields an empty string and a
        // null result, and so does JSON that Gson cannot parse, which is also reported.
        String key = listId + "___" + songId;
        String jsonSave = getPreferences(context).getString(key, "");
        if (jsonSave.length() == 0) {
            song = null;
        } else {
            Gson gson = new GsonBuilder().create();
            try {
                song = gson.fromJson(jsonSave, Song[].class);
            } catch (Exception e) {
                CrashReporter.report(e);
                song = null;
            }

        }

        return song;
    }

    public void putCachedSongs(int listId, int songId, Song[] songs, Context context) {
        Gson gson = new GsonBuilder().create();
        String strJson = gson.toJson(songs);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String key = listId + "___" + songId;
        // The JSON and its timestamp go into one editor and one apply, so they are written
        // together.
        editor.putString(key, strJson);

        key = "latest_update_list_song_" + listId + "_" + songId;
        editor.putLong(key, System.currentTimeMillis());
        editor.apply();
    }

    public long getLastUpdateTime(int listId, int songId, Context context) {
        // Returns -1 when this list and song pair was never cached.
        return getPreferences(context).getLong("latest_update_list_song_" + listId + "_" + songId, -1);
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("LIST_SONG_PREF_SV3", Context.MODE_PRIVATE);
    }
}
