// Stand-in for Google Play Billing's listener for a purchase acknowledgement (see BillingClient, the plain billing
// stand-in).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
