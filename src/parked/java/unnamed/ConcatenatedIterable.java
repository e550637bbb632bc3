/*
 * toString renders whatever iterableRef yields for this instance, and concat forwards both of its
 * arguments to concatAll.
 */
package unnamed;

/**
 * Base iterable with helpers to concatenate multiple iterables into a single, flat iterable.
 */
public abstract class ConcatenatedIterable<E> implements Iterable<E> {
    public final LazyRef<Iterable<E>> iterableRef = LazyRef.create();

    @Override
    public String toString() {
        return Iterables.toString(this.getIterable());
    }

    public final Iterable<E> getIterable() {
        return this.iterableRef.get(this);
    }

    public static <T> ConcatenatedIterable<T> concat(Iterable<? extends T> iterable1, Iterable<? extends T> iterable2) {
        return concatAll(iterable1, iterable2);
    }

    public static <T> ConcatenatedIterable<T> concatAll(Iterable<? extends T>... iterables) {
        for (Iterable<? extends T> iterable : iterables) {
            // Every argument is checked before the wrapper exists, so a null one is rejected at
            // creation rather than during later iteration.
            Preconditions.checkNotNull(iterable);
        }

        // The varargs array itself is handed over, so an array passed in explicitly by a caller
        // stays shared with the result.
        return new ArrayConcatenatedIterable(iterables);
    }
}
