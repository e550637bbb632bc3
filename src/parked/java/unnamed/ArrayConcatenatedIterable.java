/*
 * Presents an array of iterables as one sequence: each iterator() call walks the array by index,
 * asking each element for a fresh iterator.
 */
package unnamed;

import java.util.Iterator;

public class ArrayConcatenatedIterable<E> extends ConcatenatedIterable<E> {
    private final Iterable<? extends E>[] iterables;

    public ArrayConcatenatedIterable(Iterable<? extends E>[] iterables) {
        // The array is kept by reference, not copied.
        this.iterables = iterables;
    }

    @Override
    public Iterator<E> iterator() {
        return Iterators.concat(new IndexedIterator<Iterator<? extends E>>(this.iterables.length) {
            @Override
            public Iterator<? extends E> iteratorAt(int index) {
                return iterables[index].iterator();
            }
        });
    }
}
