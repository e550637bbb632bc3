// Stand-in for Google Play Billing's listener for a product-details query (see BillingClient, the plain billing
// stand-in).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
