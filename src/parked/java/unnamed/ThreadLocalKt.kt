/*
 * Pairs a value with this ThreadLocal through ContextElementKey.
 */
package unnamed

public fun <T> ThreadLocal<T>.threadLocalWith(value: T): ThreadBoundValue<T> =
    ContextElementKey(value, this)
