/*
 * Property descriptor that can also be invoked as a function, exposing its delegate object and a
 * typed getter.
 */
package unnamed

interface DelegatedProperty<V> : PropertyDescriptor2<V>, () -> V {
    fun get(): V
    val delegate: Any?
    val getter: DelegatedPropertyGetter<V>

    interface DelegatedPropertyGetter<V> : PropertyDescriptor2.Getter<V>, () -> V
}
