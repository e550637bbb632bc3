/*
 * Implements zzb with no members of its own; the constructor takes a zzc and does not keep it.
 */
package unnamed;

import com.google.android.gms.internal.cloudmessaging.zzb;
import com.google.android.gms.internal.cloudmessaging.zzc;

public final class MessageHandlerAdapter implements zzb {
    public MessageHandlerAdapter(zzc ignored) {
    }
}
