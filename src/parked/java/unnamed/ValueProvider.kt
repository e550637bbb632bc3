/*
 * Holder that always reports present and returns its single stored value.
 */
package unnamed

data class ValueProvider<T>(val value: T) : ValueHolder2<T> {
    override fun isPresent() = true

    override fun getOrNull() = value

    override fun get() = value
}
