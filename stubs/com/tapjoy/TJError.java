/*
 * Stand-in for the Tapjoy SDK, which cannot be had here: why a request failed.
 */
package com.tapjoy;

public class TJError {
    public final String message;

    TJError(String message) {
        this.message = message;
    }
}
