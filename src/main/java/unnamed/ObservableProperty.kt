package unnamed

import kotlin.reflect.KProperty

/**
 * Allows to react of changing values of a property
 */
abstract class ObservableProperty<V>(initialValue: V) : ReadWriteDelegate<Any?, V> {
    private var value: V = initialValue

    /**
     * The callback which is called after a change to the property value.
     * @param property the property which is modified.
     * @param oldValue the value of the property before the modification.
     * @param newValue the value of the property after the modification.
     */
    open fun afterChange(
            property: KProperty<*>,
            oldValue: V,
            newValue: V
    ) { }

    /**
     * The callback which is called before a change to the property value is made.
     * @param property the property which is modified.
     * @param oldValue the value of the property before the modification.
     * @param newValue the value of the property after the modification.
     * @return true if the value of the property needs to be changed, false if the new value should be rejected.
     */
    open fun beforeChange(
            property: KProperty<*>,
            oldValue: V,
            newValue: V
    ): Boolean = true

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) {
        val oldValue = this.value
        // A rejected value leaves the stored value untouched, and afterChange is not called.
        if (!beforeChange(property, oldValue, value)) {
            return
        }
        // The value is stored before afterChange runs, so reads inside afterChange see the new
        // value.
        this.value = value
        afterChange(property, oldValue, value)
    }

    override fun toString(): String {
        return "ObservableProperty(value=$value)"
    }
}
