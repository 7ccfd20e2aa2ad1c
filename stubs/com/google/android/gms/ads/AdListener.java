// Stand-in for Google Mobile Ads' AdListener (not served here: an ad service). The callers override
// the methods they need, so each one is empty.
package com.google.android.gms.ads;

/**
 * Tells what happened to an ad. InterstitialAd calls onAdClosed once a shown ad is closed.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }
}
