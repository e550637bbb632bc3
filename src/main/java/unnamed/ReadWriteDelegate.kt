package unnamed

/**
 * T is contravariant, so a delegate for a supertype also serves receivers of any subtype.
 */
interface ReadWriteDelegate<in T, V> : PropertyDelegate<T, V> {
    override fun getValue(thisRef: T, property: PropertyDescriptor2<*>): V
    fun setValue(thisRef: T, property: PropertyDescriptor2<*>, value: V)
}
