/*
 * Stand-in for Play Games Services' SDK initializer: there is no Play Games service here, so it
 * only records that the SDK was set up.
 */
package z4;

import android.content.Context;

public class GamesSdkInitializer {
    static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }
}
