// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): a native ad, as
// the network would serve it; here only a test makes one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public abstract String getHeadline();

    public abstract NativeAd.Image getIcon();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
