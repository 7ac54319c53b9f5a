// Stand-in for Google Mobile Ads' AdRequest: a plain value made by its Builder; there is no ad
// service behind it, so the test device ids it is given are not kept.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
