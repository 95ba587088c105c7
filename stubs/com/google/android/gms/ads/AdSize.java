// Stand-in for the Google Mobile Ads SDK (play-services-ads; no ad service runs here): banner sizes.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
