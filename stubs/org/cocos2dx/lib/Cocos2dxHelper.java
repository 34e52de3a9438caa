/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper: the game's settings (UserDefault), read and
 * written by key in the application's SharedPreferences, the store the native side reads.
 */
package org.cocos2dx.lib;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class Cocos2dxHelper {
    public static final String PREFS_NAME = "Cocos2dxPrefsFile";

    /**
     * The application comes from ActivityThread on each call, so no init with an activity is
     * needed first, unlike the engine's helper.
     */
    private static SharedPreferences prefs() {
        Context context = ActivityThread.currentApplication();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static float getFloatForKey(String key, float defaultValue) {
        return prefs().getFloat(key, defaultValue);
    }

    public static void setFloatForKey(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
