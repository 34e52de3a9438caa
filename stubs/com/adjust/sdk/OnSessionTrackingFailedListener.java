/*
 * Stand-in for the Adjust SDK's OnSessionTrackingFailedListener callback.
 */
package com.adjust.sdk;

public interface OnSessionTrackingFailedListener {
    void onFinishedSessionTrackingFailed(AdjustSessionFailure sessionFailureResponseData);
}
