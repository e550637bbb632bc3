/*
 * Lets a product listing travel through an Android Parcel. It holds six strings, a subscription
 * flag and a long price amount. writeToParcel and CREATOR must list the fields in the same order,
 * because a Parcel stores values by position, not by name.
 */
package com.getkeepsafe.cashier;

import android.os.Parcel;
import android.os.Parcelable;

public final class AutoValue_Product extends $AutoValue_Product {

  public static final Parcelable.Creator<AutoValue_Product> CREATOR = new Parcelable.Creator<AutoValue_Product>() {
    @Override
    public AutoValue_Product createFromParcel(Parcel source) {
      // The sequence is six strings, then the int flag, then the long, mirroring writeToParcel.
      // The flag reads true only for exactly 1.
      return new AutoValue_Product(
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readInt() == 1, source.readLong());
    }

    @Override
    public AutoValue_Product[] newArray(int size) {
      return new AutoValue_Product[size];
    }
  };

  public AutoValue_Product(
      String type,
      String identifier,
      String title,
      String description,
      String price,
      String currencyCode,
      boolean isSubscription,
      long priceAmountMicros) {
    super(type, identifier, title, description, price, currencyCode, isSubscription, priceAmountMicros);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(getType());
    dest.writeString(getIdentifier());
    dest.writeString(getTitle());
    dest.writeString(getDescription());
    dest.writeString(getPrice());
    dest.writeString(getCurrencyCode());
    // The flag is stored as an int, 1 for true and 0 for false. For example, a subscription writes
    // 1 and is rebuilt as true.
    dest.writeInt(isSubscription() ? 1 : 0);
    dest.writeLong(getPriceAmountMicros());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
