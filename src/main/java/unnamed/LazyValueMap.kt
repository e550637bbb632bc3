/*
 * Declares a map contract whose getOrPut takes a key and a default-value factory.
 */
package unnamed

interface LazyValueMap<K, V> {

    fun getOrPut(key: K, defaultValue: () -> V): V
}
