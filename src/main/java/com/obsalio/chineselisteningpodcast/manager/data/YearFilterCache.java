/*
 * Parses the stored year setting once, on first use, into a map from list id to its years. The
 * JSON comes from SongListCache.getYearSetting. Each entry's "year" string is split on commas and
 * parsed, and any piece that is not a plain integer is stored as 2015. Because the instance is
 * kept, a later setYearSetting is not seen by this cache.
 */
package com.obsalio.chineselisteningpodcast.manager.data;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.obsalio.chineselisteningpodcast.CrashReporter;

public class YearFilterCache {
    private static YearFilterCache instance;
    private Map<Integer, ArrayList<Integer>> years;

    public static YearFilterCache getInstance(Context context) {
        if (instance == null) {
            instance = new YearFilterCache(context);
        }
        return instance;
    }

    private YearFilterCache(Context context) {
        years = new HashMap<>();
        SongListCache cache = SongListCache.getInstance();
        String yearSetting = cache.getYearSetting(context);
        try {
            Log.i("data year setting", yearSetting);
            final JSONArray jsonArray = new JSONArray(yearSetting);
            final int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                final int id = jo.getInt("id");
                final String y = jo.getString("year");
                String[] stringArr = y.split(",");
                ArrayList<Integer> ya = new ArrayList<Integer>();
                for (String str : stringArr) {
                    try {
                        ya.add(Integer.parseInt(str));
                    } catch (NumberFormatException nfe) {
                        ya.add(2015);
                    }
                }
                years.put(id, ya);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    public ArrayList<Integer> getYears(int id) {
        if (years.containsKey(id)) {
            return years.get(id);
        } else {
            ArrayList<Integer> ya = new ArrayList<>();
            ya.add(2017);
            return ya;
        }
    }
}
