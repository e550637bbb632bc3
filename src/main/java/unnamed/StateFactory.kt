/*
 * Declares factory methods that wrap caller-supplied lambdas into state holders, keyed caches,
 * single-value suppliers and key-value stores. Implementations decide when the initializers,
 * loaders and compute functions run.
 */
package unnamed

interface StateFactory {
    fun <T> createState(initializer: () -> T, initialValue: T): BooleanFunction0<T>
    fun <T> createValidatedState(
        initializer: () -> T,
        fallback: ((Boolean) -> T)?,
        onChanged: (T) -> Unit
    ): BooleanFunction0<T>

    fun <K, V> createCache(loader: (K) -> V): PredicateFunction<K, V>
    fun <K, V> createEmptyCache(): LazyValueMap<K, V>

    fun <T> createDerivedState(compute: () -> T): BooleanFunction0<T>
    fun <T> resolve(compute: () -> T): T

    fun <T> createSingleValue(compute: () -> T): Supplier<T>

    fun <K, V> createStore(): KeyValueStore<K, V>
    fun <K, V> createLoadingCache(loader: (K) -> V): TypedFunction<K, V>
}
