// Stand-in for Google Mobile Ads' InterstitialAd: there is no ad service, so no ad is ever
// loaded; show() behaves as if the ad was shown and closed at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /** Whether an ad is loaded and ready to show: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad; with none to show, the listener hears at once that it was closed. */
    public void show() {
        // onAdClosed fires though isLoaded() is false; the real SDK shows nothing and calls no
        // listener while unloaded.
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
