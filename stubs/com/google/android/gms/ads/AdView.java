// Stand-in for Google Mobile Ads' AdView: an empty FrameLayout usable in layouts (so it takes no
// room when wrap_content) that keeps the last request it was given and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    /** loadAd under its ProGuard name. */
    public void a(c_2 adRequest) {
        loadAd(adRequest);
    }
}
