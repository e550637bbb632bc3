/*
 * Tracks pending edits to FieldRecord objects in three buckets: added records, deleted records,
 * and per-record field changes keyed by record id. addRecord and removeRecord put a record into
 * one set, take it out of the other and drop its field changes, while recordFieldChange ignores
 * records already added or deleted. merge subtracts another set's entries from this one, prune
 * drops entries that are not syncable, and copy duplicates all three buckets along with the
 * reason.
 */
package unnamed

import java.util.Collections

class ChangeSet @JvmOverloads constructor(reasonCode: Int = 10000) {
    var reason = reasonCode
    private val changeMap: HashMap<String, RecordChanges> = HashMap()
    private val additionSet: HashSet<FieldRecord> = HashSet()
    private val deletionSet: HashSet<FieldRecord> = HashSet()

    val additions: Set<FieldRecord>
        get() = Collections.unmodifiableSet(additionSet)

    val deletions: Set<FieldRecord>
        get() = Collections.unmodifiableSet(deletionSet)

    val changes: Collection<RecordChanges>
        get() = changeMap.values

    fun clear() {
        additionSet.clear()
        deletionSet.clear()
        changeMap.clear()
    }

    fun copy(): ChangeSet {
        return ChangeSet().also { result ->
            result.additionSet.addAll(additionSet)
            result.deletionSet.addAll(deletionSet)
            // copy starts from the default reason, so the source's reason has to be set
            // explicitly.
            result.reason = reason
            for ((key, value) in changeMap) {
                result.changeMap[key] = value.copy()
            }
        }
    }

    fun isEmpty(): Boolean = changeMap.isEmpty() && additionSet.isEmpty() && deletionSet.isEmpty()

    fun merge(other: ChangeSet?) {
        if (other != null) {
            // merge only removes entries; keys present in other but absent here are ignored, and
            // nothing from other is ever added.
            additionSet.removeAll(other.additionSet)
            deletionSet.removeAll(other.deletionSet)
            for ((key, value) in other.changeMap) {
                val base = changeMap[key]
                if (base != null) {
                    base.removeSharedChanges(value)
                    // Entries left without changes are removed so isEmpty stays accurate.
                    if (base.changes.isEmpty()) {
                        changeMap.remove(key)
                    }
                }
            }
        }
    }

    fun prune() {
        additionSet.removeAll { !it.syncable }
        deletionSet.removeAll { !it.syncable }
        for (change in changeMap.values) {
            change.removeRedundantChanges()
        }
        // An entry survives only if it still has changes and either its record is syncable or its
        // changes contain field -32.
        changeMap.entries.removeAll { (_, recordChanges) ->
            recordChanges.changes.isEmpty() || !recordChanges.record.syncable && !recordChanges.changes.containsKey(-32L)
        }
    }

    fun addRecord(record: FieldRecord) {
        additionSet.add(record)
        // The record is left only in additions: any pending field changes and any pending deletion
        // for it are discarded.
        changeMap.remove(record.id)
        deletionSet.remove(record)
    }

    fun removeRecord(record: FieldRecord) {
        additionSet.remove(record)
        changeMap.remove(record.id)
        // This mirrors addRecord, leaving the record only in deletions.
        deletionSet.add(record)
    }

    fun <T> recordFieldChange(record: FieldRecord, fieldId: Long, oldValue: T?, newValue: T?) {
        // Field edits on a record that is already added or deleted are not tracked separately.
        if (!containsAddition(record) && !containsDeletion(record)) {
            if (!changeMap.containsKey(record.id)) {
                changeMap[record.id] = RecordChanges(record)
            }
            val recordChanges = changeMap[record.id]!!
            recordChanges.recordChange(fieldId, oldValue, newValue)
            // If recordChange leaves no net changes, the entry is dropped so that no empty entries
            // stay in the map.
            if (recordChanges.changes.isEmpty()) {
                changeMap.remove(record.id)
            }
        }
    }

    fun containsAddition(record: FieldRecord): Boolean = additionSet.contains(record)

    fun containsDeletion(record: FieldRecord): Boolean = deletionSet.contains(record)

    override fun toString(): String = "<ChangeSet reason=$reason, additions=$additionSet, deletions=$deletionSet, changes=$changeMap>"

    companion object
}
