package unnamed

/**
 * Extends Function1<T, V>, so the reference itself can be called with a receiver.
 */
interface PropertyReference3<T, out V> : PropertyDescriptor2<V>, Function1<T, V> {

    interface Getter<T, out V> : PropertyDescriptor2.Getter<V>, Function1<T, V>

    /** Returns the value of the property specified by the given receiver on this object. */
    operator fun get(receiver: T): V

    /** Returns the getter function for this property. */

    val getter: Getter<T, V>

    /** Returns the delegate of this property for the given receiver. */
    fun getDelegate(receiver: T): Any?
}
