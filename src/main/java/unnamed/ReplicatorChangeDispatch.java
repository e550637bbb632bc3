/*
 * Forwards an untyped change object to a replicator change listener, casting it to
 * ReplicatorChange, so any other type makes the call throw ClassCastException.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.couchbase.lite.ReplicatorChange;
import com.couchbase.lite.ReplicatorChangeListener;

public final class ReplicatorChangeDispatch {
    public static void dispatchChange(ReplicatorChangeListener listener, @NonNull Object change) {
        listener.changed((ReplicatorChange) change);
    }
}
