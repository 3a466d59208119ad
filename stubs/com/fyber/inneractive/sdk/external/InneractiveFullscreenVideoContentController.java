/*
 * Stand-in for the Fyber (Inneractive) SDK, which cannot be had here: follows the video of a
 * full-screen ad.
 */
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    VideoContentListener listener;

    public void setEventsListener(VideoContentListener listener) {
        this.listener = listener;
    }
}
