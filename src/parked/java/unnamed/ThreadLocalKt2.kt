/*
 * Creates a new, empty ThreadLocal for any value type T.
 */
package unnamed

public fun <T> createThreadLocal(name: Bracketed): ThreadLocal<T> = ThreadLocal()
