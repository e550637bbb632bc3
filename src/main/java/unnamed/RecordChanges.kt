/*
 * Tracks per-field edits to one FieldRecord, keeping for each field id the value it had before its
 * first edit and its latest value. recordChange folds repeated edits together, and the two remove
 * methods prune entries that another change set already holds or whose field ids the record's
 * values no longer include.
 */
package unnamed

class RecordChanges(val record: FieldRecord) {
    val changes: MutableMap<Long, Change<*>> = hashMapOf()

    /**
     * Shallow copy: the new map holds the same Change objects and the same record.
     */
    fun copy(): RecordChanges {
        val copy = RecordChanges(record)
        copy.changes.putAll(changes)
        return copy
    }

    /**
     * Drops each entry whose new value equals the other set's new value for the same field id.
     * Entries with a null new value here are kept, and a null argument changes nothing.
     */
    fun removeSharedChanges(other: RecordChanges?) {
        if (other == null) {
            return
        }
        other.changes.forEach { (key, value) ->
            val myChange = changes[key]
            if (myChange?.newValue == null) {
                return@forEach
            }
            if (myChange.newValue == value.newValue) {
                changes.remove(key)
            }
        }
    }

    fun removeRedundantChanges() {
        val map = record.getValues(syncableOnly = false, includeTriggerSyncOnChange = true)
        // Keeps only the changes whose field id is a key of the map that getValues returns.
        changes.entries.removeAll { it.key !in map }
    }

    /**
     * Keeps the first old value across edits, so 5 to 7 and then 7 to 5 removes the entry, because
     * the field is back where it started.
     */
    fun recordChange(fieldId: Long, oldValue: Any?, newValue: Any?) {
        val currentChange = changes[fieldId]
        // An existing change keeps its original old value, even when that is null
        val effectiveOldValue = if (currentChange != null) currentChange.oldValue else oldValue
        if (effectiveOldValue == newValue) {
            changes.remove(fieldId)
        } else {
            changes[fieldId] = Change(effectiveOldValue, newValue)
        }
    }

    override fun toString(): String {
        return "<RecordChange record=${record.id}, changes=$changes>"
    }

    class Change<out T : Any?>(val oldValue: T, val newValue: T) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Change<*>) {
                return false
            }
            if (oldValue != other.oldValue) {
                return false
            }
            if (newValue != other.newValue) {
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            return (oldValue?.hashCode() ?: 0) * 31 + (newValue?.hashCode() ?: 0)
        }

        override fun toString(): String = "<Change $oldValue -> $newValue>"
    }

    companion object {
        fun createEmpty(): RecordChanges = RecordChanges(EmptyRecord())

        private class EmptyRecord : FieldRecord(111, true)
    }
}
