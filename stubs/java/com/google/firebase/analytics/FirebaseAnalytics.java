// Stand-in for Firebase Analytics: records the logged events.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    /**
     * Static and never cleared, so events from earlier tests in the JVM stay.
     */
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(name + " " + params);
    }

    public static List<String> getLoggedEvents() {
        return new ArrayList<String>(events);
    }
}
