/*
 * Base for zzdj values whose equals, hashCode and toString all delegate to the object that zzc
 * returns. Any two zzdj instances with equal zzc results therefore compare equal.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzdj;

public abstract class ValueObject implements zzdj {
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof zzdj) {
            return zzc().equals(((zzdj) obj).zzc());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return zzc().hashCode();
    }

    @Override
    public final String toString() {
        return zzc().toString();
    }
}
