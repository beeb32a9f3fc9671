// Stand-in for the Audience Network AdSettings: keeps the test device ids.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class f {
    private static final Set<String> testDevices = new HashSet<String>();

    /**
     * Ids are only stored here; nothing reads them.
     */
    public static synchronized void a(String deviceId) {
        testDevices.add(deviceId);
    }
}
