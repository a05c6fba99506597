/* Stand-in for the ad SDK, which is not to be had here: no ad ever fills. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner view that stays empty: loadAd reports no fill. */
public class AdView extends View implements Ad {

    private AdListener listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, AdError.NO_FILL);
        }
    }

    public void destroy() {
        listener = null;
    }
}
