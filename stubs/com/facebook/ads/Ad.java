/*
 * Stand-in for Audience Network's Ad: the ad that a listener is told about.
 */
package com.facebook.ads;

public interface Ad {
}
