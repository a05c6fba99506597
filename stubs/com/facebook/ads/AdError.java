/* Stand-in for the ad SDK, which is not to be had here: no ad ever fills. */
package com.facebook.ads;

public class AdError {

    /**
     * Package-private here; the SDK's NO_FILL is public.
     */
    static final AdError NO_FILL = new AdError(1, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
