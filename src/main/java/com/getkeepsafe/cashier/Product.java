package com.getkeepsafe.cashier;

import android.os.Parcelable;

/**
 * A product of a store's inventory; its identifier is the store's SKU.
 */
public abstract class Product implements Parcelable {
  public abstract String getType();

  public abstract String getIdentifier();

  public abstract String getTitle();

  public abstract String getDescription();

  public abstract String getPrice();

  public abstract String getCurrencyCode();

  public abstract boolean isSubscription();

  public abstract long getPriceAmountMicros();

  public String sku() {
    return getIdentifier();
  }
}
