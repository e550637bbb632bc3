/*
 * Immutable purchase record. The constructor stores the product, order id, token, signature and
 * developer payload, and both the get-style accessors and the Purchase methods read those same
 * fields.
 */
package com.getkeepsafe.cashier;

/**
 * The value fields of {@link AutoValue_CashierPurchase}, which adds the parcelling. The purchase
 * token is its receipt.
 */
abstract class $AutoValue_CashierPurchase implements Purchase {
  private final Product product;
  private final String orderId;
  private final String token;
  /**
   * The signature and the developer payload are reachable only through their getters; no Purchase
   * method reads them.
   */
  private final String signature;
  private final String developerPayload;

  /**
   * Each argument is stored as given, with no null checks.
   */
  $AutoValue_CashierPurchase(Product product, String orderId, String token, String signature,
      String developerPayload) {
    this.product = product;
    this.orderId = orderId;
    this.token = token;
    this.signature = signature;
    this.developerPayload = developerPayload;
  }

  public Product getProduct() {
    return product;
  }

  public String getOrderId() {
    return orderId;
  }

  public String getToken() {
    return token;
  }

  public String getSignature() {
    return signature;
  }

  public String getDeveloperPayload() {
    return developerPayload;
  }

  @Override
  public String orderId() {
    return orderId;
  }

  @Override
  public Product product() {
    return product;
  }

  @Override
  public String receipt() {
    return token;
  }
}
