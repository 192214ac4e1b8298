// Stands in for com.google.android.gms.ads.AdListener of play-services-ads (not served): the
// callbacks that the app's banners override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
