/*
 * Stand-in for the consent SDK's FormError: the message of a failed consent request.
 */
package com.google.android.ump;

public final class FormError {
    private final String mMessage;

    FormError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
