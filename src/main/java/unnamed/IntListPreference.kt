package unnamed

import kotlin.reflect.KProperty

/** A record field holding a list of ints; reads the default until the field is set. */
class IntListPreference(
    args: FieldArgs,
    private val defaultValue: List<Int>,
    cast: (Any?) -> List<Int>
) : CastingPropertyDelegate<List<Int>, List<Int>>(args, cast) {

    override fun getValue(thisRef: FieldRecord, property: KProperty<*>): List<Int> = value ?: defaultValue

    override fun setValue(thisRef: FieldRecord, property: KProperty<*>, value: List<Int>) {
        writeValue(thisRef, value, isSyncable)
    }
}
