/*
 * Stand-in for the Mintegral SDK, which cannot be had here: told how init ended.
 */
package com.mbridge.msdk.out;

public class SDKInitStatusListener {
    public void onInitSuccess() {
    }

    public void onInitFail(String error) {
    }
}
