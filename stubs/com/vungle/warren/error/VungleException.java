/*
 * Stand-in for the Vungle SDK, which cannot be had here: an SDK error.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {
    /**
     * Vungle's VungleException takes an int code, read by getExceptionCode; not here.
     */
    public VungleException(String message) {
        super(message);
    }
}
