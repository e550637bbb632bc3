/*
 * Shared predicate that accepts an int exactly when zzash.a maps it to a non-zero result.
 */
package unnamed;

import com.google.android.gms.internal.ads.zzash;
import com.google.android.gms.internal.ads.zzgxx;

public final class NonZeroChecker implements zzgxx {
    public static final zzgxx instance = new NonZeroChecker();

    @Override
    public final boolean g(int number) {
        return zzash.a(number) != 0;
    }
}
