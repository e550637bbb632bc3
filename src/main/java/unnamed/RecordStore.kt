/*
 * Extends RecordStore3 so that only SyncableEntity records can be added or inserted. Records
 * flagged deleted are hidden from recordsObservable, while observeAllRecords still emits them.
 * Field changes on a SyncableEntity raise its clientVersion for supported fields. Removing a
 * modified syncable record marks it deleted instead of detaching it, inside a
 * beginUpdate/endUpdate pair.
 */
package unnamed

import io.reactivex.Observable

abstract class RecordStore : RecordStore3() {

    abstract var revision: Long

    fun observeAllRecords(): Observable<FieldRecord> {
        return super.recordsObservable
    }

    override fun addRecord(record: FieldRecord, pin: String?) {
        requireV2Record(record)
        super.addRecord(record, pin)
    }

    override fun insertRecord(record: FieldRecord) {
        requireV2Record(record)
        super.insertRecord(record)
    }

    override val recordsObservable: Observable<FieldRecord>
        get() = super.recordsObservable.filter { record -> isNotDeleted(record) }

    override fun <T> recordFieldChanged(record: FieldRecord?, fieldId: Long, oldValue: T, newValue: T) {
        super.recordFieldChanged(record, fieldId, oldValue, newValue)
        // Only fields that isVersionSupported accepts count, so clientVersion 4 becomes 5;
        // modified is set only on managed records.
        if (record is SyncableEntity && SyncableEntity.isVersionSupported(fieldId)) {
            record.clientVersion = record.clientVersion + 1
            if (record.managed) {
                record.modified = true
            }
        }
    }

    override fun removeRecord(record: FieldRecord?, sync: Boolean, pin: String?) {
        synchronized(lock) {
            if (record != null && record.state === this) {
                synchronized(lock) {
                    this.beginUpdate(sync, 10003)
                    try {
                        // A modified syncable record stays as a deleted marker that
                        // recordsObservable filters out, instead of being detached.
                        if (record is SyncableEntity && record.modified) {
                            record.deleted = true
                        } else {
                            this.detachRecord(record)
                        }
                        this.markRecordChanged(record)
                    } finally {
                        // The finally block closes the update opened by beginUpdate even when
                        // detaching or marking throws.
                        this.endUpdate(null)
                    }
                }
            }
        }
    }

    private fun isNotDeleted(ref: FieldRecord): Boolean {
        return if (ref is SyncableEntity) !ref.deleted else true
    }

    fun requireV2Record(record: FieldRecord) {
        require(record is SyncableEntity) { "Illegal record type for V2 manifest $record" }
    }
}
