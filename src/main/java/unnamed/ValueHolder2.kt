/*
 * Optional-style wrapper that lets callers check presence, read a nullable value, or read
 * expecting a value.
 */
package unnamed

interface ValueHolder2<E> {

    fun isPresent(): Boolean

    fun getOrNull(): E?

    fun get(): E
}
