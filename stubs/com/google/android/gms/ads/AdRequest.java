// Stand-in for the Google Mobile Ads SDK (play-services-ads; no ad service runs here): an ad request
// that carries nothing, for an ad service with no ad to serve.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
