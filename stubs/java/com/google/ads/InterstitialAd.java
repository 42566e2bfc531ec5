// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: ads are not rebuilt.
// It keeps each request it is given; no ad is ever served and the listener is never called back.
package com.google.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
    public final Activity activity;
    public final String adUnitId;
    public AdListener listener;
    public AdRequest request;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /**
     * This does nothing here, unlike the real show(), which displays a loaded ad full screen.
     */
    public void show() {
    }
}
