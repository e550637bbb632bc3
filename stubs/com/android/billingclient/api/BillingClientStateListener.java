// Stand-in for Google Play Billing's connection listener (see BillingClient, the plain billing stand-in).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
