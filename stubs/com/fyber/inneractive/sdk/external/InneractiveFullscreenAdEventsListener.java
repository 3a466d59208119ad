/*
 * Stand-in for the Fyber (Inneractive) SDK, which cannot be had here: told what a full-screen ad
 * does.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenAdEventsListener {
    public void onAdDismissed(InneractiveAdSpot spot) {
    }

    public void onAdImpression(InneractiveAdSpot spot) {
    }

    public void onAdClicked(InneractiveAdSpot spot) {
    }

    public void onAdWillOpenExternalApp(InneractiveAdSpot spot) {
    }

    public void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError error) {
    }

    public void onAdWillCloseInternalBrowser(InneractiveAdSpot spot) {
    }
}
