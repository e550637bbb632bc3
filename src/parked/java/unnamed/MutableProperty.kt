/*
 * Read-write property contract whose setter is also a (V) -> Unit function.
 */
package unnamed

interface MutableProperty<V : Any?> : ReadableProperty<V>, WritableProperty<V> {
    override val setter: MutableProperty.Setter<V>

    fun set(value: V)

    interface Setter<V : Any?> : WritableProperty.Setter<V>, (V) -> Unit
}
