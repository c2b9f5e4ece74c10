// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): a request carries
// nothing, as no ad network is reached.
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
