package unnamed

/**
 * A single-value data object that is both a sink and a source of individual values.
 * Holds the current value and allows to atomically update it.
 */
public interface AtomicValue<T> : AH2<T>, ValueSink<T> {

    /**
     * Atomically sets the value to [update] if it currently is [expect].
     * Returns `true` if the value was swapped.
     */
    public fun compareAndSet(expect: T, update: T): Boolean

    /**
     * Redeclared as var so the value can be set directly as well as through compareAndSet.
     */
    public override var value: T
}
