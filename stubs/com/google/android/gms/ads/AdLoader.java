// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): no ad network is
// reached, so a load fails with no fill, unless a test handed in a native ad for it.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private static UnifiedNativeAd handedInAd;

    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    AdLoader(Builder builder) {
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    /** For tests only: the next load delivers this ad, as if the network had served it. */
    public static void handInNativeAd(UnifiedNativeAd ad) {
        handedInAd = ad;
    }

    public void loadAd(AdRequest adRequest) {
        UnifiedNativeAd ad = handedInAd;
        handedInAd = null;
        if (ad != null && nativeAdListener != null) {
            nativeAdListener.onUnifiedNativeAdLoaded(ad);
        } else if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public static class Builder {

        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
