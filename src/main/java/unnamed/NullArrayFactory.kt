/*
 * Supplies one shared function, typed for any array, that always returns null.
 */
package unnamed

@Suppress("UNCHECKED_CAST")
internal fun <T> nullArrayFunction(): () -> Array<T>? = NullArrayFactory as () -> Array<T>?

private object NullArrayFactory : () -> Array<*>? {
    override fun invoke(): Array<*>? = null
}
