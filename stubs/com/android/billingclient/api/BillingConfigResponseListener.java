// Stand-in for Google Play Billing's listener for the billing configuration (see BillingClient, the plain billing
// stand-in).
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
