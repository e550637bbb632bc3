/*
 * A Supplier is a no-argument function returning T, so it can be invoked directly.
 */
package unnamed

public interface Supplier<T> : () -> T
