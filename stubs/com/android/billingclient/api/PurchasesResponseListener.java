// Stand-in for Google Play Billing's listener for a purchase query (see BillingClient, the plain billing stand-in).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
