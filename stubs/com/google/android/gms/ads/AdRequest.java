// Stand-in for the ad service's AdRequest (the ad service is not rebuilt): it only lets the
// activity build a request for its banner.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
