/*
 * Stand-in for the consent SDK's ConsentInformation: an update succeeds whenever the device has
 * a connected network (consent is then not required and ads may be requested) and fails with a
 * FormError when it has none, as the real request over the network would.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final Context mApplicationContext;
    private volatile boolean mCanRequestAds = false;

    ConsentInformation(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    Context getApplicationContext() {
        return mApplicationContext;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener successListener,
            OnConsentInfoUpdateFailureListener failureListener) {
        boolean online = isOnline(activity);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                mCanRequestAds = true;
                successListener.onConsentInfoUpdateSuccess();
            } else {
                failureListener.onConsentInfoUpdateFailure(
                        new FormError("No network connection to request consent information"));
            }
        });
    }

    public boolean canRequestAds() {
        return mCanRequestAds;
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
