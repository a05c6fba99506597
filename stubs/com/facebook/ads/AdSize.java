/* Stand-in for the ad SDK, which is not to be had here: no ad ever fills. */
package com.facebook.ads;

public enum AdSize {
    /**
     * One size only; the SDK has more.
     */
    BANNER_HEIGHT_50
}
