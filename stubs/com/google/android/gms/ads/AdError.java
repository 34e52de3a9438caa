/*
 * Stand-in for Google Mobile Ads' AdError: an error code with a message, handed to the callbacks
 * when an ad cannot be shown or a tool is not available.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + mCode + ", message=" + mMessage + "}";
    }
}
