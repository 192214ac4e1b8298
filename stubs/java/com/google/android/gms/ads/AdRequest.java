// Stands in for com.google.android.gms.ads.AdRequest of play-services-ads (not served): an empty
// request built by its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
