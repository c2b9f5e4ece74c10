// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): no ad network is
// reached, so loadAd never loads an ad. Only a test hands one in, through handInLoadedAd.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    /** For tests only: stands for an ad that the network delivered. */
    public void handInLoadedAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad shows once; closing or clicking it is reported to the listener by the user's act. */
    public void show() {
        if (loaded) {
            loaded = false;
            adListener.onAdOpened();
        }
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }
}
