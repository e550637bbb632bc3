/*
 * Property delegate that stores a TValue but exposes a TProperty: reads pass the stored value
 * through toProperty, writes pass the new value through fromProperty and store it with
 * writeOptions().
 */
package unnamed

import kotlin.reflect.KProperty

abstract class MappedPropertyDelegate<TProperty, TValue>(
    args: FieldArgs,
    val toProperty: (TValue) -> TProperty,
    val fromProperty: (TProperty) -> TValue
) : BasePropertyDelegate<TProperty, TValue>(args) {

    /**
     * Returns the stored form without applying toProperty.
     */
    fun readValue(): TValue {
        return storedValue()
    }

    override fun getValue(thisRef: FieldRecord, property: KProperty<*>): TProperty {
        return toProperty(storedValue())
    }

    override fun setValue(thisRef: FieldRecord, property: KProperty<*>, value: TProperty) {
        writeValue(thisRef, fromProperty(value), writeOptions())
    }
}
