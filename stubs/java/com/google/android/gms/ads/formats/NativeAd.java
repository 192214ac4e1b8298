// Stands in for com.google.android.gms.ads.formats.NativeAd of play-services-ads (not served): its
// Image, which UnifiedNativeAd.getIcon returns.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
