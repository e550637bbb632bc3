/*
 * Fun interface resolving an FqName to an optional value, and EMPTY wraps an empty map.
 */
package unnamed

fun interface ValueResolver<out T> {
    fun resolve(fqName: FqName): T?
    companion object {
        val EMPTY: ValueResolver<*> = MapValueResolver(emptyMap<FqName, Unit>())
    }
}
