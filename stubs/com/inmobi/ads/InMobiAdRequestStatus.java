/*
 * Stand-in for the InMobi SDK, which cannot be had here: why a load failed.
 */
package com.inmobi.ads;

import com.inmobi.sdk.InMobiSdk;

public class InMobiAdRequestStatus {
    private final String message;

    InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /** The failure of a load for the placement, or null when it may load. */
    static InMobiAdRequestStatus check(long placementId) {
        if (!InMobiSdk.isSDKInitialized()) {
            return new InMobiAdRequestStatus("InMobi SDK not initialized");
        }
        return placementId > 0 ? null : new InMobiAdRequestStatus("Invalid placement id: " + placementId);
    }
}
