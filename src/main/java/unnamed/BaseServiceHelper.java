/*
 * Declares a final class with no members of its own, so it behaves exactly as zau.
 */
package unnamed;

import com.google.android.gms.internal.base.zau;

public final class BaseServiceHelper extends zau {
}
