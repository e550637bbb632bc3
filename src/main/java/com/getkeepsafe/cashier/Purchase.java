package com.getkeepsafe.cashier;

import android.os.Parcelable;

/**
 * A purchase of one product; the receipt is what a server verifies.
 */
public interface Purchase extends Parcelable {
  String orderId();

  Product product();

  String receipt();
}
