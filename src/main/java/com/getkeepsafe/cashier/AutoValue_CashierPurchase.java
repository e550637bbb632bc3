/*
 * Makes a purchase record (a Product plus order id, token, signature and developer payload) travel
 * through an Android Parcel. writeToParcel flattens the fields, and CREATOR rebuilds an equal
 * instance from them.
 */
package com.getkeepsafe.cashier;

import android.os.Parcel;
import android.os.Parcelable;

public final class AutoValue_CashierPurchase extends $AutoValue_CashierPurchase {

  public static final Parcelable.Creator<AutoValue_CashierPurchase> CREATOR = new Parcelable.Creator<AutoValue_CashierPurchase>() {
    @Override
    public AutoValue_CashierPurchase createFromParcel(Parcel source) {
      // Reads in exactly the order writeToParcel writes: product, then orderId, token, signature
      // and developerPayload. Swapping any two reads would silently put strings into the wrong
      // fields.
      return new AutoValue_CashierPurchase(
          (Product) source.readParcelable(Product.class.getClassLoader()),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString());
    }

    @Override
    public AutoValue_CashierPurchase[] newArray(int size) {
      return new AutoValue_CashierPurchase[size];
    }
  };

  public AutoValue_CashierPurchase(
      Product product,
      String orderId,
      String token,
      String signature,
      String developerPayload) {
    super(product, orderId, token, signature, developerPayload);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Passes flags on to the nested product's own writeToParcel.
    dest.writeParcelable(getProduct(), flags);
    dest.writeString(getOrderId());
    dest.writeString(getToken());
    dest.writeString(getSignature());
    dest.writeString(getDeveloperPayload());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
