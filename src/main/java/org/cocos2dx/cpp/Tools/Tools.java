/*
 * Static helpers used across the app: logging methods with empty bodies, memory queries through
 * ActivityManager reported in MB, a hashed device ID, a first-day check that persists its
 * first-seen time in Cocos2dxHelper's key-value store, a check of the device name against a fixed
 * list, and parsing of adapter class names.
 */
package org.cocos2dx.cpp.Tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Tools {
    /**
     * A compile-time constant, so getIsTestMode always returns false.
     */
    private static final boolean _isTestMode = false;

    public static void LogError(String tag, String msg) {
    }

    public static void LogInfo(String tag, String msg) {
    }

    public static void print(String str) {
    }

    public static boolean getIsTestMode() {
        return _isTestMode;
    }

    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // available memory in MB
        return mi.availMem >> 20;
    }

    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // total memory in MB
        return mi.totalMem >> 20;
    }

    /**
     * Returns the uppercase MD5 hex of ANDROID_ID rather than the raw ID.
     */
    public static String getDeviceID(Activity activity) {
        String deviceID = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return getMd5Value(deviceID);
    }

    public static String getMd5Value(String sSecret) {
        try {
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            bmd5.update(sSecret.getBytes());
            StringBuilder buf = new StringBuilder();
            // Digest bytes widen to signed ints, so -1 becomes 255 after adding 256, and values
            // below 16 get a leading zero: 0x0A becomes "0a" and then "0A".
            for (int i : bmd5.digest()) {
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString().toUpperCase();// 32位
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case the empty string is returned.
        return "";
    }

    public static boolean isFristDay() {
        Date dt = new Date();
        long fristTime = dt.getTime();
        // A stored value of "0" means not yet recorded; a non-numeric stored value makes parseLong
        // throw NumberFormatException.
        String frist_open_time_str = Cocos2dxHelper.getStringForKey("frist_open_time", "0");
        long frist_open_time_long = Long.parseLong(frist_open_time_str);
        if (frist_open_time_long == 0) {
            Cocos2dxHelper.setStringForKey("frist_open_time", String.valueOf(fristTime));
        } else {
            fristTime = frist_open_time_long;
        }

        long curTime = dt.getTime();
        long valTime = curTime - fristTime;
        // The check is in milliseconds: with first time T, a time of T+86399999 returns true and
        // T+86400000 returns false; on the very first call the difference is 0, so it returns
        // true.
        if (valTime < 24 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isExcludeDevice() {
        boolean isDevice = false;

        try {
            // The device name is lowercased here and also compared ignoring case, so case never
            // affects the match.
            String device = Build.DEVICE.toLowerCase();

            List<String> feverExceptionDevices = new ArrayList<String>(Arrays.asList(
                    "HWDRA-MG",
                    "HWDRA-M",
                    "HWDUA-M",
                    "P731F30",
                    "1904"
            ));
            for (String key : feverExceptionDevices) {
                if (device.equalsIgnoreCase(key)) {
                    isDevice = true;
                    break;
                }
            }
        } catch (Exception e) {

        }
        return isDevice;
    }

    public static boolean isOutOfMemory(Context context) {
        long availMem = getAvailMemory(context);
        // The limit is inclusive: exactly 100 MB available counts as out of memory.
        if(availMem <= 100){
            return true;
        }
        return false;
    }

    /**
     * Takes the part after the last dot and cuts it at the last "Adapter": "com.x.AdMobAdapter"
     * gives "AdMob", while a name with no dot or no "Adapter" gives "unknow".
     */
    public static String getAdapterName(String className) {
        int index = className.lastIndexOf(".");
        if (index > -1) {
            String simpleName = className.substring(index + 1);
            index = simpleName.lastIndexOf("Adapter");
            if (index > -1) {
                return simpleName.substring(0, index);
            }
        }
        return "unknow";
    }

    public static <T> T getSystemService(Context context, Class<T> clazz) {
        // Uses the application context, so the service lookup does not hold on to an Activity.
        return ContextCompat.getSystemService(context.getApplicationContext(), clazz);
    }
}
