/*
 * Stand-in for the Adjust SDK's OnSessionTrackingSucceededListener callback.
 */
package com.adjust.sdk;

public interface OnSessionTrackingSucceededListener {
    void onFinishedSessionTrackingSucceeded(AdjustSessionSuccess sessionSuccessResponseData);
}
