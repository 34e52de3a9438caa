/*
 * Stand-in for Audience Network's SDK entry point: there is no ad network here, so it only
 * records that the SDK was set up.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }
}
