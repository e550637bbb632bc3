/*
 * Creates zzagm objects by passing the parcel to zzagm's constructor, and all-null zzagm arrays of
 * the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzagm;

public final class AdParcelCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    return new zzagm(parcel);
  }

  @Override
  public final Object[] newArray(int i) {
    return new zzagm[i];
  }
}
