// Stand-in for Google Mobile Ads' AdRequest under a ProGuard name (c_2), with its builder
// under the name c_2.a: b(String) adds a test device id (not kept), a() builds.
package com.google.android.gms.ads;

public class c_2 extends AdRequest {

    public static class a {

        public a b(String deviceId) {
            return this;
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
