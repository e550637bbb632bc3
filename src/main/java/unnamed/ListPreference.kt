/*
 * A property delegate whose property reads and resolve both return getValue2, and whose writes
 * pass the record, the value and the inherited isSyncable setting to writeValue.
 */
package unnamed

import kotlin.reflect.KProperty

open class ListPreference<T>(args: FieldArgs, cast: Function1<Any?, T>) :
    CastingPropertyDelegate<T?, T>(args, cast) {

    fun resolve(): T? {
        return getValue2()
    }

    override fun getValue(thisRef: FieldRecord, property: KProperty<*>): T? {
        return getValue2()
    }

    override fun setValue(thisRef: FieldRecord, property: KProperty<*>, value: T?) {
        writeValue(thisRef, value, isSyncable)
    }
}
