/*
 * Stand-in for the Vungle SDK, which cannot be had here: play options (none are set here).
 */
package com.vungle.warren;

/**
 * Empty here; Vungle's AdConfig has setters such as setMuted.
 */
public class AdConfig {
}
