/*
 * Adds a directly readable current value of type T to a ValueStream.
 */
package unnamed

interface ValueHolder<T> : ValueStream<T> {
    val value: T
}
