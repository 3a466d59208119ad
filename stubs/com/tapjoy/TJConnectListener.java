/*
 * Stand-in for the Tapjoy SDK, which cannot be had here: told how connect ended.
 */
package com.tapjoy;

public class TJConnectListener {
    public void onConnectSuccess() {
    }

    public void onConnectFailure() {
    }
}
