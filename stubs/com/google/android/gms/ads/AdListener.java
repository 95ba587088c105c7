// Stand-in for the Google Mobile Ads SDK (play-services-ads; no ad service runs here): the callbacks an
// ad sends; with no ad to serve, only the failure to load is ever sent.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
