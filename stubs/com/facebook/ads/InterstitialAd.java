/* Stand-in for the ad SDK, which is not to be had here: no ad ever fills. */
package com.facebook.ads;

import android.content.Context;

/** An interstitial that never loads: loadAd reports no fill and isAdLoaded stays false. */
public class InterstitialAd implements Ad {

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Always false, showing nothing; the SDK's show displays a loaded ad.
     */
    public boolean show() {
        return false;
    }

    public void destroy() {
        listener = null;
    }
}
