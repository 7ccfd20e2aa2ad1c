// Stand-in for Google Mobile Ads' AdView (not served here: an ad service). A banner placed in the
// layouts; with no ad to show it stays an empty view, taking no room when wrap_content.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An empty banner view.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No ad service here: the banner stays empty.
    }
}
