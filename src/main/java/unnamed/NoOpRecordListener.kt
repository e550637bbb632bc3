/*
 * AccountSession singleton that keeps and syncs nothing: both stores are null, every record,
 * manifest and sync call returns without effect, and containsRecordId answers false for any id.
 */
package unnamed

object NoOpRecordListener : AccountSession() {
    override val manifestStore: RecordStore2? = null

    override val changeSetStore: ChangeApplier? = null

    override fun containsRecordId(id: String) = false
    override fun <T> recordFieldChanged(record: FieldRecord?, fieldId: Long, oldValue: T, newValue: T) = Unit
    override fun markRecordChanged(record: FieldRecord?) = Unit
    override fun insertRecord(record: FieldRecord) = Unit
    override fun saveManifest() = Unit
    override fun addRecord(record: FieldRecord, pin: String?) = Unit
    override fun removeRecord(record: FieldRecord?, sync: Boolean, pin: String?) = Unit
    override fun sync(changeSet: ChangeSet, incremental: Boolean, pin: String?) = Unit
}
