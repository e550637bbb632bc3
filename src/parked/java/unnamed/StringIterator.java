/*
 * Iterates over positions up to the length of zzat.c(source), yielding each index as a new zzat
 * wrapping its decimal text, not the characters. A length of 3 yields "0", "1", "2". The length is
 * read again on every call.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzat;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class StringIterator implements Iterator<zzat> {
    public final zzat source;
    public int index = 0;

    public StringIterator(zzat str) {
        source = str;
    }

    @Override
    public final boolean hasNext() {
        return index < zzat.c(source).length();
    }

    @Override
    public final zzat next() {
        if (index < zzat.c(source).length()) {
            int i = index;
            index = i + 1;
            return new zzat(String.valueOf(i));
        } else {
            throw new NoSuchElementException();
        }
    }
}
