package com.dalladex.photowaterreflection;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Fills the ad view of layout ad_app_install from the ad, its headline and icon, registers the ad
 * with the view and puts the ad's icon on the ad button.
 */
public class PopulateUnifiedNativeAdViewIcon {

    public PopulateUnifiedNativeAdViewIcon(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, ImageButton adButton) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adButton.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        adView.setNativeAd(nativeAd);
    }
}
