// Stands in for com.google.android.gms.ads.formats.NativeAdOptions of play-services-ads (not
// served): built and passed on, never read.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

/**
 * The builder's setters ignore their arguments, while the library's builder records each setting.
 */
public final class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static final class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public Builder setRequestCustomMuteThisAd(boolean request) {
            return this;
        }

        public Builder setRequestMultipleImages(boolean request) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public Builder setMediaAspectRatio(int aspectRatio) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
