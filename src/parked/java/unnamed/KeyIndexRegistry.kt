/*
 * Gives each key name a stable integer index, counting up from 0. Lookup and insertion go through
 * the subclass's indexFor, which receives a callback that allocates the next free number. indices
 * exposes the values of the live map.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

abstract class KeyIndexRegistry<K : Any, V : Any> {
    private val nextIndex: AtomicInteger = AtomicInteger(0)
    private val indexByName: ConcurrentHashMap<String, Int> = ConcurrentHashMap()

    val indexMap: Map<String, Int>
        get() = indexByName

    fun <T : V, KK : K> createAttribute(key: SettableValue<KK>): ReadOnlyProp<K, V, T> {
        return ReadOnlyProp(indexOfKey(key))
    }


    abstract fun indexFor(
        map: ConcurrentHashMap<String, Int>,
        key: String,
        compute: (String) -> Int
    ): Int

    /**
     * Throws if the key's title is null.
     */
    fun <T : K> indexOfKey(key: SettableValue<T>) = indexOfName(key.title!!)

    fun indexOfName(keyQualifiedName: String): Int {
        // indexFor decides whether the IndexComputer is invoked to allocate a new index.
        return indexFor(indexByName, keyQualifiedName, IndexComputer(this))
    }


    val indices: Collection<Int>
        get() = indexByName.values

    private fun allocateIndex(key: String): Int {
        // The first allocation yields 0, the next 1, and so on, whatever the name.
        return nextIndex.getAndIncrement()
    }

    private class IndexComputer(val keyIndexRegistry: KeyIndexRegistry<*, *>) : (String) -> Int {
        override fun invoke(key: String): Int {
            return keyIndexRegistry.allocateIndex(key)
        }
    }
}
