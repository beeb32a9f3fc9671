/*
 * Keeps a launch counter in its own preferences file. initConfig adds one per call, and
 * isFirstLaunch compares the counter with 1.
 */
package com.obsalio.chineselisteningpodcast.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the app's launches, so the very first one can be told apart.
 */
public class ConfigHelper {
    private static final String PREFS_NAME = "ConfigHelper";
    private static final String KEY_LAUNCH_COUNT = "launch_count";

    public static void initConfig(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // apply updates the in-memory value at once, so an isFirstLaunch call right after sees it.
        // The first call goes from 0 to 1 (first launch true), the second from 1 to 2 (false).
        prefs.edit().putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1).apply();
    }

    /**
     * True until initConfig has run a second time in the life of the install.
     */
    public static boolean isFirstLaunch(Context context) {
        return getPrefs(context).getInt(KEY_LAUNCH_COUNT, 0) <= 1;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
