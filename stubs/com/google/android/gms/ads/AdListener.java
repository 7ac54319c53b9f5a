// Stand-in for Google Mobile Ads' AdListener: callbacks with no-op defaults; a() is called when
// an ad was closed.
package com.google.android.gms.ads;

public class AdListener {

    public void a() {
    }
}
