/*
 * Stand-in for the Fyber (Inneractive) SDK, which cannot be had here: why a request failed.
 */
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    CONNECTION_ERROR, CONNECTION_TIMEOUT, NO_FILL, SDK_NOT_INITIALIZED, INVALID_INPUT
}
