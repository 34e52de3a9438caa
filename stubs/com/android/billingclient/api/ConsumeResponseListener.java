/*
 * Stand-in for Google Play Billing's ConsumeResponseListener: the answer to consumeAsync, with
 * the token that was asked.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
