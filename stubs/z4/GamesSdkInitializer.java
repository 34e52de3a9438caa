/*
 * Stand-in for Play Games Services' SDK initializer: there is no Play Games
 * service here, so there is nothing to set up.
 */
package z4;

import android.content.Context;

public class GamesSdkInitializer {
    public static void initialize(Context context) {
    }
}
