/*
 * A window of subSize elements over a delegate zzco, starting at fromIndex. Reads shift the index
 * by fromIndex, and sub-lists are cut from the delegate directly instead of being layered on this
 * window.
 */
package unnamed;

import com.google.android.gms.internal.play_billing.zzbe;
import com.google.android.gms.internal.play_billing.zzco;

public final class ImmutableSubList extends zzco {

    public final transient int subSize;
    public final transient int fromIndex;
    public final zzco delegate;

    public ImmutableSubList(zzco delegate, int fromIndex, int subSize) {
        this.delegate = delegate;
        this.fromIndex = fromIndex;
        this.subSize = subSize;
    }

    @Override
    public final Object get(int index) {
        zzbe.a(index, subSize, "index");
        // Example: with fromIndex 3, index 2 reads element 5 of the delegate.
        return delegate.get(index + fromIndex);
    }

    @Override
    public final int size() {
        return subSize;
    }

    @Override
    public final boolean p() {
        // Always returns true.
        return true;
    }

    @Override
    public final Object[] q() {
        return delegate.q();
    }

    @Override
    public final int d() {
        return delegate.d() + fromIndex;
    }

    @Override
    public final int c() {
        // Always equals d() plus subSize: with delegate.d() 0, fromIndex 3 and subSize 4, d() is 3
        // and c() is 7.
        return delegate.d() + fromIndex + subSize;
    }

    @Override
    public final zzco subList(int fIdx, int toIdx) {
        zzbe.e(fIdx, toIdx, subSize);
        int newFromIndex = fromIndex;
        // Bounds are moved into delegate positions, so subList(1, 3) with fromIndex 3 asks the
        // delegate for subList(4, 6).
        return delegate.subList(fIdx + newFromIndex, toIdx + newFromIndex);
    }
}
