/*
 * Makes a billing purchase travel through an Android Parcel. The record wraps a Cashier Purchase
 * together with an order id, token, signature and integer quantity. The nested purchase goes
 * through writeParcelable and readParcelable, so its own creator rebuilds it, found through
 * Purchase's class loader.
 */
package com.getkeepsafe.cashier.billing;

import android.os.Parcel;
import android.os.Parcelable;

import com.getkeepsafe.cashier.Purchase;

public final class AutoValue_GooglePlayBillingPurchase extends $AutoValue_GooglePlayBillingPurchase {

  public static final Parcelable.Creator<AutoValue_GooglePlayBillingPurchase> CREATOR = new Parcelable.Creator<AutoValue_GooglePlayBillingPurchase>() {
    @Override
    public AutoValue_GooglePlayBillingPurchase createFromParcel(Parcel source) {
      // Must consume values in writeToParcel's order: the parcelable purchase, three strings, then
      // quantity.
      return new AutoValue_GooglePlayBillingPurchase(
          (Purchase) source.readParcelable(
              Purchase.class.getClassLoader()),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readInt()
      );
    }

    @Override
    public AutoValue_GooglePlayBillingPurchase[] newArray(int size) {
      return new AutoValue_GooglePlayBillingPurchase[size];
    }
  };

  public AutoValue_GooglePlayBillingPurchase(Purchase purchase,
                                      String orderId, String token, String signature, int quantity) {
    super(purchase, orderId, token, signature, quantity);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(getPurchase(), flags);
    dest.writeString(getOrderId());
    dest.writeString(getToken());
    dest.writeString(getSignature());
    // The quantity is written last, so it must stay the final read in createFromParcel.
    dest.writeInt(getQuantity());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
