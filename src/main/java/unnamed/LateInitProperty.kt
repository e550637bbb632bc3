/*
 * Property delegate whose getter throws until a value is present, while valueOrNull lets callers
 * check first. Writes go through writeValue and pass along the delegate's isSyncable flag.
 */
package unnamed

import kotlin.reflect.KProperty

class LateInitProperty<T_Property : Any>(
        args: FieldArgs,
        cast: (Any?) -> T_Property
) : CastingPropertyDelegate<T_Property, T_Property>(args, cast) {

    val valueOrNull: T_Property?
        get() = value

    override fun getValue(thisRef: FieldRecord, property: KProperty<*>): T_Property {
        return value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")
    }

    override fun setValue(thisRef: FieldRecord, property: KProperty<*>, value: T_Property) {
        writeValue(thisRef, value, isSyncable)
    }
}
