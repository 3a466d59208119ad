/*
 * Stand-in for the Tapjoy SDK, which cannot be had here: a purchase or reward request made by
 * content. The stand-in's content makes none.
 */
package com.tapjoy;

public class TJActionRequest {
}
