// Stand-in for Google Mobile Ads' MobileAds (not served here: an ad service). Starting the ad
// service needs the network and an account, so initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the ads service. Here there is nothing to start.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationId) {
        // No ad service here: the ads below load nothing from the network.
    }
}
