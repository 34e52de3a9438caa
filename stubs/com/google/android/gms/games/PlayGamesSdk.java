/*
 * Stand-in for Play Games Services' SDK initializer: there is no Play Games
 * service here, so there is nothing to set up.
 */
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    public static void initialize(Context context) {
    }
}
