/*
 * Stand-in for the Fyber (Inneractive) SDK, which cannot be had here: the mediation a spot is
 * requested through.
 */
package com.fyber.inneractive.sdk.external;

public enum InneractiveMediationName {
    OTHER
}
