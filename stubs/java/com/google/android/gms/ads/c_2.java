// Stand-in for the Play services ads AdRequest and its builder.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class c_2 {
    final Set<String> testDevices;

    private c_2(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class a_2 {
        private final Set<String> testDevices = new HashSet<String>();

        public a_2 b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public c_2 a() {
            return new c_2(new HashSet<String>(testDevices));
        }
    }
}
