/*
 * Stand-in for the Facebook Audience Network SDK, which cannot be had here: an ad object named in callbacks.
 */
package com.facebook.ads;

public interface Ad {
}
