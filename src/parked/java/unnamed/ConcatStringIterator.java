/*
 * Yields every element of the integer iterator, each converted to its decimal string, then every
 * element of the string iterator, each wrapped in a zzat.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzae;
import com.google.android.gms.internal.measurement.zzat;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ConcatStringIterator implements Iterator {
    public final Iterator integerIterator;
    public final Iterator stringIterator;

    public ConcatStringIterator(zzae source, Iterator integerIterator, Iterator stringIterator) {
        this.integerIterator = integerIterator;
        this.stringIterator = stringIterator;
    }

    @Override
    public final boolean hasNext() {
        if (this.integerIterator.hasNext()) {
            return true;
        }
        return this.stringIterator.hasNext();
    }

    @Override
    public final Object next() {
        // Integers are drained first; an element that is not an Integer fails the cast with
        // ClassCastException.
        if (this.integerIterator.hasNext()) {
            return new zzat(((Integer)this.integerIterator.next()).toString());
        }
        if (this.stringIterator.hasNext()) {
            return new zzat((String)this.stringIterator.next());
        }
        // Reached only when both iterators are exhausted, matching hasNext returning false.
        throw new NoSuchElementException();
    }
}
