/*
 * Stand-in for the InMobi SDK, which cannot be had here: details of a loaded ad.
 */
package com.inmobi.ads;

public class AdMetaInfo {
}
