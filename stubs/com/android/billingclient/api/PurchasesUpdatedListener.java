// Stand-in for Google Play Billing's listener for the end of a billing flow (see BillingClient, the plain billing
// stand-in); the purchases are null when the flow made none.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
