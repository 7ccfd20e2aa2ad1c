// Stand-in for Google Mobile Ads' InterstitialAd (not served here: an ad service). The ad is empty:
// loadAd makes it ready at once, and show() closes it on a later turn of the main looper through
// the listener's onAdClosed, as a real ad does once the user dismisses it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full screen ad that is loaded, then shown once.
 */
public class InterstitialAd {

    private boolean loaded;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // The unit names the ad to serve; with no ad service it picks nothing.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the ad, which is then used up until loadAd is called again. The listener is read when
     * the ad closes, so one set right after show() still hears onAdClosed.
     */
    public void show() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
