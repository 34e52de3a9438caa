/*
 * Stand-in for Google Mobile Ads' AdRequest: the request passed to a load; it carries nothing
 * here, since the stand-in has no targeting.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
