// Stand-in for Google Mobile Ads' AdRequest under a ProGuard name (c_2), with its builder
// under the name c_2.a: b(String) adds a test device id, a() builds.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class c_2 extends AdRequest {

    c_2(List<String> testDevices) {
        super(testDevices);
    }

    public static class a {
        private final List<String> testDevices = new ArrayList<String>();

        public a b(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public c_2 a() {
            return new c_2(new ArrayList<String>(testDevices));
        }
    }
}
