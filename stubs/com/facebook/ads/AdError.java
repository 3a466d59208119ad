/*
 * Stand-in for the Facebook Audience Network SDK, which cannot be had here: a load error.
 */
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** The error of a load, or null when the ad may load. */
    static AdError check(String placementId) {
        if (!AudienceNetworkAds.isInitialized(null)) {
            return new AdError("Audience Network not initialized");
        }
        if (placementId == null || !placementId.matches("[A-Za-z0-9_-]+")) {
            return new AdError("Invalid placement id: " + placementId);
        }
        return null;
    }
}
