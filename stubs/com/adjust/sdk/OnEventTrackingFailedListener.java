/*
 * Stand-in for the Adjust SDK's OnEventTrackingFailedListener callback.
 */
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
