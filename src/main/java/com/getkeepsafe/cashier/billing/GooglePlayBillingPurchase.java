package com.getkeepsafe.cashier.billing;

import com.getkeepsafe.cashier.Product;
import com.getkeepsafe.cashier.Purchase;

/**
 * A purchase as the Play billing vendor reports it: the store's purchase, with the order id,
 * token, signature and quantity of the Play record. The purchase token is its receipt.
 */
public abstract class GooglePlayBillingPurchase implements Purchase {
  public abstract Purchase getPurchase();

  public abstract String getOrderId();

  public abstract String getToken();

  public abstract String getSignature();

  public abstract int getQuantity();

  @Override
  public String orderId() {
    return getOrderId();
  }

  @Override
  public Product product() {
    return getPurchase().product();
  }

  @Override
  public String receipt() {
    return getToken();
  }

  /**
   * True for a subscription, which is never consumed.
   */
  public boolean d() {
    return product().isSubscription();
  }
}
