package unnamed

import kotlin.properties.ReadWriteProperty

/**
 * One field of a FieldRecord, the delegate behind each record property: it registers with the
 * record under its key, holds the field's value, and records each write as a change in the record's
 * session (the RecordStore3 it belongs to), inside an update of its own.
 */
abstract class PropertyDelegate2<TProperty, TValue>(args: FieldArgs) : ReadWriteProperty<FieldRecord, TProperty> {
    val key: Long = args.key
    val isSyncable: Boolean = args.syncable
    val syncsNull: Boolean = args.syncWhenNull
    val triggersSyncOnChange: Boolean = args.triggerSyncOnChange

    init {
        args.record.addField(this)
    }

    /** The stored value, as the record hands it to its store; setting it records nothing. */
    abstract var value: TValue

    /** The stored value, under the name the mapped delegates read it by. */
    fun storedValue(): TValue = value

    /** Whether a write of this field syncs, under the name the mapped delegates pass it by. */
    fun writeOptions(): Boolean = isSyncable

    /** Takes a value read from disk or the server: converts it, or ignores a value of another type. */
    abstract fun assign(record: FieldRecord, value: Any?)

    /**
     * Stores a new value and records it as a change of the record. With sync the store syncs the
     * update once it ends.
     */
    protected fun writeValue(record: FieldRecord, newValue: TValue, sync: Boolean) {
        val session = record.state
        synchronized(session.lock) {
            session.beginUpdate(sync, 10000)
            try {
                val oldValue = value
                value = newValue
                session.recordFieldChanged(record, key, oldValue, newValue)
            } finally {
                session.endUpdate(null)
            }
        }
    }
}

/** The field delegates' base under the name the mapped delegates extend. */
typealias BasePropertyDelegate<TProperty, TValue> = PropertyDelegate2<TProperty, TValue>
