/*
 * Recreates zzafx objects from a Parcel through its Parcel constructor and allocates zzafx arrays
 * of the requested length for Parcelable unmarshalling.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzafx;

public final class ZzafxCreator implements Parcelable.Creator {

    @Override public final Object createFromParcel(Parcel parcel) {
        return new zzafx(parcel);
    }

    @Override public final Object[] newArray(int size) {
        return new zzafx[size];
    }
}
