package unnamed

import kotlin.reflect.KProperty

abstract class ValueDelegate<T : Any?>(args: FieldArgs) : PropertyDelegate2<T, T>(args) {
    override fun getValue(thisRef: FieldRecord, property: KProperty<*>): T = value

    override fun setValue(thisRef: FieldRecord, property: KProperty<*>, value: T) {
        // A syncable field asks the store to sync the update.
        writeValue(thisRef, value, isSyncable)
    }
}
