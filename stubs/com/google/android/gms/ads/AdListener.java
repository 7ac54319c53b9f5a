// Stand-in for Google Mobile Ads' AdListener: callbacks with no-op defaults.
package com.google.android.gms.ads;

public class AdListener {

    /** Called when an ad was closed. */
    public void onAdClosed() {
    }
}
