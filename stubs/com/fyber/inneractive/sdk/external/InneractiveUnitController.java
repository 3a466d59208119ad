/*
 * Stand-in for the Fyber (Inneractive) SDK, which cannot be had here: shows the ad of the spot it
 * is added to.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveUnitController {
    InneractiveAdSpot spot;

    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }
}
