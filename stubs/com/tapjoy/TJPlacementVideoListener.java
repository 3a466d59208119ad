/*
 * Stand-in for the Tapjoy SDK, which cannot be had here: told how a placement's video plays.
 */
package com.tapjoy;

public class TJPlacementVideoListener {
    public void onVideoStart(TJPlacement placement) {
    }

    public void onVideoError(TJPlacement placement, String message) {
    }

    public void onVideoComplete(TJPlacement placement) {
    }
}
