/*
 * Adds a lazily built setter to a property so that values can be written through it. Setter.invoke
 * calls setValue, which passes the receiver and value on to setter.call.
 */
package unnamed

class PropertySetterHolder<T, V : Any?> : PropertyImpl<T, V>, MutableProperty2<T, V> {

    /**
     * In PUBLICATION mode, concurrent first reads may each build a Setter, but all of them get the
     * single stored one.
     */
    private val setterLazy = lazy(LazyThreadSafetyMode.PUBLICATION) { PropertySetterHolder.newSetter(this) }

    override val setter: Setter<T, V>
        get() {
            return setterLazy.value
        }

    constructor(container: DeclarationContainer, name: String, signature: String, boundReceiver: Any?) : super(
            container,
            name,
            signature,
            boundReceiver)

    constructor(container: DeclarationContainer, descriptor: Descriptor) : super(container, descriptor)

    fun setValue(receiver: T, value: V) {
        setter.call(receiver, value)
    }

    class Setter<T, V : Any?>(override val property: PropertySetterHolder<T, V>) : CallableCaller<V>(),
            MutableProperty2.Setter<T, V> {

        /**
         * The owning property itself serves as the setter's descriptor.
         */
        override fun getDescriptor(): PropertyDescriptor2 {
            return property
        }

        override operator fun invoke(receiver: T, value: V) {
            property.setValue(receiver, value)
        }
    }

    companion object {

        private fun <T, V : Any?> newSetter(property: PropertySetterHolder<T, V>): Setter<T, V> {
            return Setter(property)
        }
    }
}
