package org.cocos2dx.cpp.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Static helpers for the Java side: the notch height for the native side's settings, logging
 * and a plain alert dialog.
 */
public class FunctionLibrary {
    private static final String TAG = "FunctionLibrary";

    /**
     * Height of the top notch on a 720-wide screen, kept where the native side reads its settings.
     */
    public static void saveTopNotchHeight(int height) {
        Cocos2dxHelper.setIntegerForKey("TopNotchHeight", height);
    }

    public static void PrintLogI(String msg) {
        Log.i(TAG, msg);
    }

    public static void PrintLogE(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Shows msg in a dialog with an OK button, on the UI thread of the engine's activity.
     */
    public static void alert(final String msg) {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        if (activity == null) {
            PrintLogE(msg);
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }
}
