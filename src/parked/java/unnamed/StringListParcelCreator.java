/*
 * Rebuilds a zzagq from a parcel by reading two strings and then a string array, in the order the
 * values must have been written.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.zzagq;
import com.google.android.gms.internal.ads.zzfxn;

public final class StringListParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
      String activationAdTriggers = in.readString();
      // getClass forces a NullPointerException when the first string is null; the second string is
      // not checked.
      activationAdTriggers.getClass();
      String behavioralPerformanceTriggers = in.readString();
      String[] activationAdTriggerNames = in.createStringArray();
      // The same null guard is applied to the array before zzfxn.w receives it.
      activationAdTriggerNames.getClass();
      zzfxn triggerNames = zzfxn.w(activationAdTriggerNames);
      return new zzagq(activationAdTriggers, behavioralPerformanceTriggers, triggerNames);
    }

    @Override
    public final Object[] newArray(int size) {
      return new zzagq[size];
    }
}
