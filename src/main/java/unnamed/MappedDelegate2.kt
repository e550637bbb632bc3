/*
 * Property delegate that stores a TValue but exposes it as a TProperty, converting with toProperty
 * on each read and with fromProperty before each write.
 */
package unnamed

import kotlin.reflect.KProperty

class MappedDelegate2<TProperty, TValue>(
    args: FieldArgs,
    val toProperty: (TValue) -> TProperty,
    val fromProperty: (TProperty) -> TValue,
    cast: (Any?) -> TValue
) : CastingPropertyDelegate<TProperty, TValue>(args, cast) {
    /**
     * Returns the stored form without running toProperty.
     */
    fun rawValue(): TValue? = value

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: FieldRecord, property: KProperty<*>): TProperty = toProperty(value as TValue)

    /**
     * Converts back through fromProperty before writing.
     */
    override fun setValue(thisRef: FieldRecord, property: KProperty<*>, value: TProperty) {
        writeValue(thisRef, fromProperty(value), isSyncable)
    }
}
