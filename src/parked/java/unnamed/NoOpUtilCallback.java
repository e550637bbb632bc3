/*
 * Implements zzbd and adds no members.
 */
package unnamed;

import com.google.android.gms.ads.internal.util.zzbd;

public final class NoOpUtilCallback implements zzbd {
}
