/*
 * Stand-in for the Fyber (Inneractive) SDK, which cannot be had here: told how a video plays.
 */
package com.fyber.inneractive.sdk.external;

public class VideoContentListener {
    /** Both in milliseconds. */
    public void onProgress(int totalDuration, int position) {
    }

    public void onCompleted() {
    }

    public void onPlayerError() {
    }
}
