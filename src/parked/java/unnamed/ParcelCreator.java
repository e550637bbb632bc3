/*
 * Parcelable creator that rebuilds zzafz instances from a parcel and allocates typed zzafz arrays
 * of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzafz;

public final class ParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new zzafz(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzafz[size];
    }
}
