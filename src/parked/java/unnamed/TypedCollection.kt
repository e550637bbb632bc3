/*
 * Iterable collection whose values live in an indexed store and are added by name, or by a key
 * taken from a class object. Iteration and isEmpty both read the store.
 */
package unnamed

abstract class TypedCollection<K : Any, out V : Any> : Iterable<V> {
	abstract val store: IndexedCollection<V>
	abstract val backingMap: KeyIndexRegistry<K, V>

	/**
	 * The `!!` throws NullPointerException when d() returns null, before putByName is called.
	 */
	fun putByClass(tClass: ZD0<out K>, value: @UnsafeVariance V) = putByName(tClass.d()!!, value)

	abstract fun putByName(name: String, value: @UnsafeVariance V)

	override fun iterator() = store.iterator()

	fun isEmpty() = store.size == 0

	/**
	 * Reads the value at its fixed index from the given collection's store.
	 */
	abstract class ItemDelegate<K : Any, V : Any, T : V>(private val index: Int) {
		fun getValue(thisRef: TypedCollection<K, V>): T? {
			@Suppress("UNCHECKED_CAST")
			return thisRef.store[index] as T
		}
	}
}
