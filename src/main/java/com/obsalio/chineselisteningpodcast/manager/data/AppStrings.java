/*
 * Maps list ids to display titles and to topic or source keys, and tracks which list is current to
 * decide whether a year may be shown. Titles, keys and names are static lookups; currentId lives
 * on the lazily created shared instance.
 */
package com.obsalio.chineselisteningpodcast.manager.data;

import android.content.Context;

import java.util.ArrayList;

public class AppStrings {
    private static AppStrings instance;
    /**
     * Current list id, -100 when none is set
     */
    private int currentId = -100;

    public static String getTitle(int id) {
        String title = "Chinese Listening";

        // Unknown ids keep the "Chinese Listening" default, the same title as id 0.
        switch (id) {
            case 0:
                title = "Chinese Listening";break;
            case 9994:
                title = "Setting";break;
            case 9991:
                title = "Downloaded";break;
            case 9990:
                title = "Remove Ads";break;
            case 9999:
                title = "My Playlist";break;
            case 9998:
                title = "Rate me 5-stars";break;
        }
        return title;
    }

    public void setCurrentId(int currentId) {
        this.currentId = currentId;
    }

    /**
     * Clears only when the given id is still the current one, so clearing a list that was already
     * replaced leaves the newer id in place.
     */
    public void clearCurrentId(int id){
        if(currentId == id) {
            currentId = -100;
        }
    }

    /**
     * Id 0 maps to "slowChinese" and every other id to "global"; FcmTopicSubscriber uses the
     * result as a topic name.
     */
    public static String getSourceKey(int id) {
        String key = "global";

        switch (id) {
            case 0:
                key = "slowChinese";break;
        }

        return key;
    }

    /**
     * True only for the current list, and then only for the first year in its YearFilterCache
     * list. With the default setting for id 0 only 2017 passes, while a null or empty list lets
     * every year through.
     */
    public boolean isYearAllowed(Context context, int id, int year){
        if(currentId == id){
            ArrayList<Integer> yearList = YearFilterCache.getInstance(context).getYears(id);
            if(yearList !=null && !yearList.isEmpty()) {
                return year == yearList.get(0);
            } else {
                return true;
            }
        } else{
            return false;
        }
    }
    public static AppStrings getInstance() {
        if (instance == null) {
            instance = new AppStrings();
        }
        return instance;
    }

    public static String getSourceName(int id) {
        String value = "global";

        switch (id) {
            case 0:
                value = "slowChinese";break;
        }

        return value;
    }
}
