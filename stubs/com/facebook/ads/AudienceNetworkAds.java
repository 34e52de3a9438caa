/*
 * Stand-in for Audience Network's SDK entry point: there is no ad network here, so there is
 * nothing to set up.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
