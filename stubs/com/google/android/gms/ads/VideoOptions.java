// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): video options,
// kept only so that the app's ad requests build.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
