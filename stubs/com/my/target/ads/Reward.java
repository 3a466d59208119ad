/*
 * Stand-in for the myTarget SDK, which cannot be had here: the reward granted by a rewarded ad.
 */
package com.my.target.ads;

public class Reward {
}
