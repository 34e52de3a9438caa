/*
 * Stand-in for the User Messaging Platform (consent SDK) entry point: one ConsentInformation per
 * application; no consent form is ever required, so forms are dismissed without an error.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static ConsentInformation sConsentInformation;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sConsentInformation == null
                || sConsentInformation.getApplicationContext() != applicationContext) {
            sConsentInformation = new ConsentInformation(applicationContext);
        }
        return sConsentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Dismisses without showing a form, unlike the real SDK, which shows one when consent is
        // required.
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void loadConsentForm(Context context,
            OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener) {
        ConsentForm form = new ConsentForm();
        // Always succeeds without the network, while the real load can fail.
        new Handler(Looper.getMainLooper()).post(
                () -> successListener.onConsentFormLoadSuccess(form));
    }
}
