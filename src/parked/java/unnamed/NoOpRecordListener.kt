package unnamed

/**
 * A session that holds nothing: both stores are null, no id is ever contained, and every write is
 * ignored.
 */
object NoOpRecordListener : AccountSession() {
    override fun manifestStore(): RecordStore2? {
        return null
    }

    override fun changeSetStore(): ChangeApplier? {
        return null
    }

    override fun containsRecordId(id: String) = false
    override fun <T> recordFieldChanged(record: FieldRecord?, fieldId: Long, oldValue: T, newValue: T) = Unit
    override fun markRecordChanged(record: FieldRecord?) = Unit
    override fun insertRecord(record: FieldRecord) = Unit
    override fun saveManifest() = Unit
    override fun addRecord(record: FieldRecord, pin: String?) = Unit
    override fun removeRecord(record: FieldRecord?, sync: Boolean, pin: String?) = Unit
    override fun writeChangeSet(changeSet: ChangeSet, incremental: Boolean, pin: String?) = Unit
}
