package unnamed

/**
 * Sets a property that has two receivers: setValue goes through a lazily created Setter, whose
 * invoke calls this accessor's setValue.
 */
class MutableProperty3Accessor<D, E, V>(container: DeclarationContainer, descriptor: PropertyDescriptor) :
        MutableProperty3Base<D, E, V>(container, descriptor),
        PropertySetter {

    /**
     * PUBLICATION lets concurrent first reads each build a Setter, but only one is kept and
     * returned to all callers.
     */
    override val setter: Setter<D, E, V> by lazy(LazyThreadSafetyMode.PUBLICATION) { Setter(this) }

    fun setValue(receiver1: D, receiver2: E, value: V) {
        setter.call(receiver1, receiver2, value)
    }

    class Setter<D, E, V>(property: MutableProperty3Accessor<D, E, V>) : PropertySetter.Setter<D, E, V>, PropertyImplBase.CallableCaller<V>(), TriFunction<D, E, V, Unit> {
        override val receiver: MutableProperty3Accessor<D, E, V> = property

        override fun invoke(receiver1: D, receiver2: E, value: V) = receiver.setValue(receiver1, receiver2, value)
    }
}
