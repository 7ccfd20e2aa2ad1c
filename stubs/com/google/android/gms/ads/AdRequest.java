// Stand-in for Google Mobile Ads' AdRequest (not served here: an ad service). The code only builds
// an empty request, so the request carries nothing.
package com.google.android.gms.ads;

/**
 * An empty ad request, made by its Builder.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
