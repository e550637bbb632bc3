/*
 * Keeps FieldRecords in memory by id and groups changes to them into nested updates that collect
 * one ChangeSet. When the outermost update ends with a non-empty change set, the store saves the
 * manifest. If any nested update asked for sync, it hands a copy of the change set to the
 * ChangeApplier. It then pushes additions, changes and deletions into relays that the flowables
 * expose. Mutating paths take `lock`, and each beginUpdate must be paired with an endUpdate, as
 * the try/finally blocks below do. loadManifest must run once, on an empty store.
 */
package unnamed

import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.toObservable
import java.util.concurrent.ConcurrentHashMap

abstract class RecordStore3 {

    /**
     * When null, loadManifest and saveManifest do nothing; when changeSetStore is null, sync only
     * clears the pending flag.
     */
    abstract val manifestStore: RecordStore2?
    abstract val changeSetStore: ChangeApplier?


    val lock = Any()
    /**
     * Keyed by record id, which recordFieldChanged re-keys when field 1 holds a String.
     */
    private val recordsById: ConcurrentHashMap<String, FieldRecord> = ConcurrentHashMap()
    /**
     * The relays are serialized, so records pushed from several threads reach subscribers one at a
     * time; they only ever receive items and never terminate.
     */
    private val recordsSubject: Relay<FieldRecord> = PublishRelay.create<FieldRecord>().toSerialized()
    private val eventsSubject: Relay<RecordChanges> = PublishRelay.create<RecordChanges>().toSerialized()
    private val removedRecordsSubject: Relay<FieldRecord> = PublishRelay.create<FieldRecord>().toSerialized()

    /**
     * Counts open beginUpdate calls; changes are published only when it drops back to zero.
     */
    private var transactionDepth = 0
    /**
     * Created by the first beginUpdate of an outermost update and nulled by its final endUpdate;
     * while null, any record modification throws.
     */
    private var currentChangeSet: ChangeSet? = null
    private var manifestLoaded = false
    /**
     * Set if any nested beginUpdate asks for sync; it decides whether endUpdate passes the changes
     * on.
     */
    private var syncPending = false

    /**
     * Number of records in this store.
     */
    val recordCount: Int
        get() = recordsById.size


    /**
     * @return `true` while one or more updates are in progress.
     */
    val isUpdating: Boolean
        get() = transactionDepth > 0


    /**
     * Emits the records currently in this store.
     */
    open val recordsObservable: Observable<FieldRecord>
        get() = recordsById.values.toObservable()


    /**
     * Emits records as they are added to this store.
     */
    open val recordsFlowable: Flowable<FieldRecord>
        get() = recordsSubject.toFlowable(BackpressureStrategy.BUFFER)


    /**
     * Emits records as they are removed from this store.
     */
    open val removedRecordsFlowable: Flowable<FieldRecord>
        get() = removedRecordsSubject.toFlowable(BackpressureStrategy.BUFFER)


    /**
     * Emits the changes made by each update.
     */
    open val eventsFlowable: Flowable<RecordChanges>
        get() = eventsSubject.toFlowable(BackpressureStrategy.BUFFER)


    open fun containsRecordId(id: String): Boolean {
        return recordsById.containsKey(id)
    }

    operator
    fun contains(record: FieldRecord): Boolean {
        return containsRecordId(record.id)
    }


    /**
     * Sends an empty, non-incremental change set to the applier, unless an update is open.
     */
    fun flushChanges() {
        sync(ChangeSet(), incremental = false)
    }


    /**
     * While an update is open, nothing is applied, yet the pending flag is still cleared.
     * endUpdate calls this only after the depth reaches zero.
     */
    open fun sync(changeSet: ChangeSet = ChangeSet(), incremental: Boolean = true, pin: String? = null) {
        synchronized(lock) {
            val store = changeSetStore

            if (!isUpdating && store != null) {
                store.applyChanges(changeSet, incremental, pin)
            }

            syncPending = false
        }
    }


    open fun addRecord(record: FieldRecord, pin: String? = null) {
        addRecordInChangeset(record, record.syncable, pin)
    }


    open fun insertRecord(record: FieldRecord) {
        addRecordInChangeset(record, false)
    }


    open fun removeRecord(record: FieldRecord?, sync: Boolean = true, pin: String? = null) {
        synchronized(lock) {
            // The identity check ignores records that were never attached to this store or were
            // attached to another one.
            if (record == null || record.state !== this) return

            synchronized(lock) {
                // Reason 10003 is recorded only if this starts the outermost update.
                beginUpdate(sync, 10003)
                try {
                    // Remove the record from the internal map.
                    detachRecord(record)
                    // Record the removal in the current change set.
                    markRecordChanged(record)
                } finally {
                    // Runs in finally, so the depth is restored even if detaching throws.
                    endUpdate(pin)
                }
            }
        }
    }


    open fun removeRecord(recordId: String, sync: Boolean = true) {
        // An unknown id looks up null, which makes the call a no-op; no pin is passed on.
        synchronized(lock) { removeRecord(recordsById[recordId], sync) }
    }


    /**
     * This calls removeRecord with sync set to false.
     */
    fun removeRecordUnsynced(record: FieldRecord?) {
        removeRecord(record, sync = false)
    }


    open fun onManifestLoaded() {}


    fun loadManifest() {
        synchronized(lock) {
            manifestStore?.apply {
                // A second call, or a call after records were added, throws IllegalStateException.
                check(!manifestLoaded) { "Manifest.load called more than once" }
                check(recordsById.isEmpty()) { "Manifest.load called on non-empty manifest" }

                manifestLoaded = true

                // Records are attached in ascending type order, as RecordComparator defines it.
                val records = load().sortedWith(RecordComparator())

                synchronized(lock) {
                    // sync is false, so the loaded records are published to the relays but never
                    // sent to the applier.
                    beginUpdate(false, 10001)
                    try {
                        records.forEach {
                            attachRecord(it)
                        }
                        onManifestLoaded()
                    } finally {
                        endUpdate(null)
                    }
                }
                // After an outermost update this is already null; inside an enclosing update it
                // empties that update's change set, which drops the loaded additions.
                currentChangeSet?.clear()
            }
        }
    }


    open fun saveManifest() {
        synchronized(lock) {
            manifestStore?.apply {
                // The return leaves saveManifest itself; endUpdate calls this once the depth is
                // zero, so the save happens then.
                if (isUpdating) {
                    return
                }
                save(recordsById.values)
            }
        }
    }


    /**
     * Requires an open update. Field 1 is treated as the record id: a change from "a" to "b"
     * removes key "a" and stores the record under "b".
     */
    open fun <T> recordFieldChanged(record: FieldRecord?, fieldId: Long, oldValue: T, newValue: T) {
        if (record == null) return

        currentChangeSet.apply {
            if (this == null) throw RuntimeException("Modified a record outside of an update call")
            if (fieldId == 1L && oldValue is String) {
                recordsById.remove(oldValue)
                recordsById[newValue as String] = record
            }
            recordFieldChange(record, fieldId, oldValue, newValue)
        }
    }


    open fun markRecordChanged(record: FieldRecord?) {
        if (record == null) return

        // Hands the record to the change set's removeRecord, and throws if no update is open.
        val changeSet = currentChangeSet
            ?: throw RuntimeException("Modified a record outside of an update call")
        changeSet.removeRecord(record)
    }


    protected fun detachRecord(record: FieldRecord) {
        recordsById.remove(record.id)
        // reset runs after the map removal, so the record can no longer be found by id.
        record.reset()
    }


    protected fun attachRecord(record: FieldRecord) {
        recordsById[record.id] = record
        // Setting state to this store is what removeRecord's ownership check compares against.
        record.state = this
    }

    /**
     * Only the first call of an outermost update sets the reason code; nested calls keep the
     * existing change set and only add the sync request.
     */
    fun beginUpdate(sync: Boolean, reasonCode: Int) {
        if (sync) {
            syncPending = true
        }
        transactionDepth++
        if (currentChangeSet == null) {
            currentChangeSet = ChangeSet().apply { reason = reasonCode }
        }
    }

    /** The update under the names the records and stores also use. */
    fun beginTransaction(sync: Boolean, reasonCode: Int) = beginUpdate(sync, reasonCode)

    fun endTransaction(pin: String?) = endUpdate(pin)

    fun beginChangeSet(sync: Boolean, reasonCode: Int) = beginUpdate(sync, reasonCode)

    fun endChangeSet(pin: String?) = endUpdate(pin)

    /** The lock, records and changes under the names the vault screens read them by. */
    fun lock(): Any = lock

    fun records(): Observable<FieldRecord> = recordsObservable

    fun observeRecords(): Observable<FieldRecord> = recordsObservable

    fun changes(): Flowable<RecordChanges> = eventsFlowable

    /**
     * A null id yields null.
     */
    fun getRecord(id: String?): FieldRecord? = getRecordById(id)

    /**
     * Goes through addRecord, so it syncs only when the record is syncable.
     */
    fun saveRecord(record: FieldRecord) = addRecord(record)

    fun endUpdate(pin: String?) {
        transactionDepth--
        if (transactionDepth == 0 && currentChangeSet != null) {
            val changeSet = currentChangeSet
            // The field is cleared before saving and publishing, so a subscriber that starts a new
            // update gets a fresh change set.
            currentChangeSet = null

            // Apply the changes if we have some.
            if (!changeSet!!.isEmpty()) {
                saveManifest()

                // The pin is split into characters joined by commas, so "1234" becomes "1,2,3,4".
                val pinStr = pin?.toList()?.joinToString(",")

                if (syncPending) {
                    // The applier gets a copy, and the original change set feeds the relays below.
                    sync(changeSet.copy(), pin = pinStr)
                }

                changeSet.run {
                    // Emissions run synchronously on the calling thread, still inside the caller's
                    // lock.
                    additions.toObservable().subscribe(recordsSubject)
                    changes.toObservable().subscribe(eventsSubject)
                    deletions.toObservable().subscribe(removedRecordsSubject)
                }
            }
        }
    }

    /**
     * Opens a syncing update around func, returns its result and closes the update in finally,
     * even when func throws.
     */
    inline fun <R> runInUpdate(reasonCode: Int, func: () -> R): R {
        synchronized(lock) {
            beginUpdate(true, reasonCode)

            try {
                return func()
            } finally {
                endUpdate(null)
            }
        }
    }

    /**
     * Adds a [FieldRecord] to this [RecordStore3].
     */
    private fun addRecordInChangeset(record: FieldRecord, sync: Boolean, pin: String? = null) {
        synchronized(lock) {
            // A record whose id is already present is skipped, and no update is opened for it.
            if (record !in this) {
                synchronized(lock) {
                    beginUpdate(sync, 10002)
                    try {
                        attachRecord(record)
                        // beginUpdate has just ensured the change set exists; reason 10002 marks
                        // additions.
                        currentChangeSet!!.addRecord(record)
                    } finally {
                        endUpdate(pin)
                    }
                }
            }
        }
    }


    /**
     * The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller uses the
     * result.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : FieldRecord> getRecordById(id: String?): T? {
        return id?.let { recordsById[it] } as T?
    }


    class RecordComparator : Comparator<FieldRecord> {

        override fun compare(o1: FieldRecord, o2: FieldRecord): Int {
            // Orders records by their type value, lowest first.
            return Integer.compare(o1.type, o2.type)
        }

    }
}
