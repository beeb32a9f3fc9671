// Stand-in for Firebase Crash Reporting: records what it is given.
package com.google.firebase.crash;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrash {
    /**
     * Never cleared, so earlier tests' entries remain.
     */
    private static final List<Object> given = Collections.synchronizedList(new ArrayList<Object>());

    public static void report(Throwable throwable) {
        given.add(throwable);
    }

    public static void log(String message) {
        given.add(message);
    }

    // The reported Throwables and logged Strings, in order.
    public static List<Object> getGiven() {
        return new ArrayList<Object>(given);
    }
}
