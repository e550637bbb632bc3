/*
 * Immutable holder of a Play purchase record. It stores the wrapped store purchase plus the
 * record's order id, token, signature and quantity, and GooglePlayBillingPurchase builds orderId,
 * receipt and product on top of these getters.
 */
package com.getkeepsafe.cashier.billing;

import com.getkeepsafe.cashier.Purchase;

/**
 * The value fields of {@link AutoValue_GooglePlayBillingPurchase}, which adds the parcelling.
 */
abstract class $AutoValue_GooglePlayBillingPurchase extends GooglePlayBillingPurchase {
  /**
   * product() is taken from this wrapped purchase, while orderId and receipt come from the fields
   * below instead.
   */
  private final Purchase purchase;
  private final String orderId;
  private final String token;
  private final String signature;
  private final int quantity;

  $AutoValue_GooglePlayBillingPurchase(Purchase purchase, String orderId, String token,
      String signature, int quantity) {
    this.purchase = purchase;
    this.orderId = orderId;
    this.token = token;
    this.signature = signature;
    this.quantity = quantity;
  }

  @Override
  public Purchase getPurchase() {
    return purchase;
  }

  @Override
  public String getOrderId() {
    return orderId;
  }

  @Override
  public String getToken() {
    return token;
  }

  @Override
  public String getSignature() {
    return signature;
  }

  @Override
  public int getQuantity() {
    return quantity;
  }
}
