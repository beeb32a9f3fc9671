/*
 * Static entry points for analytics events and crash reports. setAnalytics has to run before init
 * or any other log call, because logEvent drops events while the shared analytics field is null.
 * report goes straight to FirebaseCrash and does not depend on that field.
 */
package com.obsalio.chineselisteningpodcast;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

/**
 * Sends analytics events and reports caught exceptions. Events are dropped while no analytics
 * instance is set.
 */
public class CrashReporter {
    private static FirebaseAnalytics analytics;

    public static void setAnalytics(FirebaseAnalytics firebaseAnalytics) {
        analytics = firebaseAnalytics;
    }

    public static void init() {
        // Passes no parameters, so app_open is logged with a null bundle.
        logEvent("app_open", null);
    }

    /**
     * Logs screen_view, while logScreen logs open_screen; both put the name under the same
     * screen_name key.
     */
    public static void setScreenName(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        logEvent("screen_view", params);
    }

    public static void logScreen(String screenName) {
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        logEvent("open_screen", params);
    }

    public static void logPlaySong(String listName, String songTitle) {
        Bundle params = new Bundle();
        params.putString("list_name", listName);
        params.putString("song_title", songTitle);
        logEvent("play_song", params);
    }

    public static void report(Throwable throwable) {
        FirebaseCrash.report(throwable);
    }

    private static void logEvent(String name, Bundle params) {
        if (analytics != null) {
            analytics.logEvent(name, params);
        }
    }
}
