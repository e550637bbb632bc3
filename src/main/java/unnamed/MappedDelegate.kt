/*
 * Property delegate that stores a raw T_value and exposes it as T_property through toProperty.
 * Writes are converted back with fromProperty and passed to writeValue along with isSyncable.
 */
package unnamed

import kotlin.reflect.KProperty

class MappedDelegate<T_property, T_value>(
    args: FieldArgs,
    val toProperty: (T_value) -> T_property,
    val fromProperty: (T_property) -> T_value,
    cast: (Any?) -> T_value
) : CastingPropertyDelegate<T_property, T_value>(args, cast) {

    /**
     * Returns the raw stored value, or null when unset, without the exception that getValue
     * throws.
     */
    fun getValueOrNull(): T_value? {
        return value
    }

    override operator fun getValue(thisRef: FieldRecord, property: KProperty<*>): T_property {
        val value = value
            ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")
        return toProperty(value)
    }

    override fun setValue(thisRef: FieldRecord, property: KProperty<*>, value: T_property) {
        writeValue(thisRef, fromProperty(value), isSyncable)
    }
}
