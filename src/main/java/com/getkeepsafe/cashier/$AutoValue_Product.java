/*
 * Immutable Product: the constructor stores the eight values as given and each getter returns its
 * field, so the sku that Product derives from getIdentifier is the identifier passed in here.
 */
package com.getkeepsafe.cashier;

/**
 * The value fields of {@link AutoValue_Product}, which adds the parcelling.
 */
abstract class $AutoValue_Product extends Product {
  private final String type;
  private final String identifier;
  private final String title;
  private final String description;
  private final String price;
  private final String currencyCode;
  /**
   * GooglePlayBillingPurchase.d reads this through product().
   */
  private final boolean isSubscription;
  /**
   * Counted in micros, millionths of the currency's unit: 1990000 is 1.99 in the unit of
   * currencyCode.
   */
  private final long priceAmountMicros;

  $AutoValue_Product(String type, String identifier, String title, String description, String price,
      String currencyCode, boolean isSubscription, long priceAmountMicros) {
    this.type = type;
    this.identifier = identifier;
    this.title = title;
    this.description = description;
    this.price = price;
    this.currencyCode = currencyCode;
    this.isSubscription = isSubscription;
    this.priceAmountMicros = priceAmountMicros;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public String getIdentifier() {
    return identifier;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String getPrice() {
    return price;
  }

  @Override
  public String getCurrencyCode() {
    return currencyCode;
  }

  @Override
  public boolean isSubscription() {
    return isSubscription;
  }

  @Override
  public long getPriceAmountMicros() {
    return priceAmountMicros;
  }
}
