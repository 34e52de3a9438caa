/*
 * Stand-in for Audience Network's AdError: why an ad did not load.
 */
package com.facebook.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
