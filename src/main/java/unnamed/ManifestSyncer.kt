/*
 * Keeps a record store in step with a server by logging local changes as numbered events,
 * uploading them in batches and merging the events the server sends back. Local change sets arrive
 * through applyChanges, submitLocalChanges or cacheChanges, which move to a background scheduler
 * and call triggerSync. triggerSync writes one event per syncable addition, field change or
 * deletion in a single repository transaction, then calls requestSync. The syncing flag lets only
 * one upload run at a time, and the reply handlers clear it. A successful reply is turned into
 * events and replayed onto manifest under its lock, together with local events the server has not
 * yet covered; the result is kept as pendingChanges and folded into the next local change set.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import retrofit2.Response

open class ManifestSyncer(
    internal val manifestId: String,
    private val recordFactory: (Int) -> FieldRecord,
    private val converter: RecordCodec,
    private val eventRepository: EventRepository,
    private val timeKeeper: TimeKeeper,
    private val appId: String,
    private val eventSyncApi: ManifestUploader
) : ChangeApplier {

    /**
     * Read from the repository on every access, so it reflects the range stored by the last merge.
     */
    override val version: Long
        get() = eventRepository.lastServerVersion()

    /**
     * Builds the uploader from the HTTP client and signer, then hands everything to the primary
     * constructor.
     */
    constructor(
        eventRepository: EventRepository,
        timeKeeper: TimeKeeper,
        manifestId: String,
        recordFactory: (Int) -> FieldRecord,
        appId: String,
        signer: RequestSigner,
        converter: RecordCodec,
        httpClient: OkHttpClient
    ) : this(manifestId, recordFactory, converter, eventRepository, timeKeeper, appId, ManifestUploader(httpClient, signer))

    /**
     * Must be assigned before any server reply is merged, since applyServerChanges and
     * applyEventToChangeSet read it; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var manifest: RecordStore3

    /**
     * True while an upload or its merge is in progress; requestSync returns early while it is set.
     */
    private val syncing = AtomicBoolean(false)
    /**
     * The change set built by the last server merge, merged into the next non-empty local change
     * set; an empty server reply resets it to null.
     */
    private var pendingChanges: ChangeSet? = null

    /**
     * Emits only when the server answers 451, and a PublishRelay replays nothing to late
     * subscribers.
     */
    private val syncRequestSubject = PublishRelay.create<Unit>()
    val syncRequests: Observable<Unit>
        get() = syncRequestSubject

    @SuppressLint("CheckResult")
    override fun applyChanges(changes: ChangeSet, incremental: Boolean, pin: String?) {
        // Moves the work off the caller's thread; triggerSync then runs on the background
        // scheduler.
        Observable.just(changes).observeOn(SchedulerProvider.background())
            .subscribeBy { triggerSync(it, incremental) }
    }

    private fun logEvents(events: Collection<SyncEvent>) {
        for (event in events) {
            Logger2.ErrorLogger.debug("    %s", event)
        }
    }

    /**
     * The range is the server's X-Timestamp-Range value; local events numbered at or below it may
     * be echoed back as ACKs, while later ones have not been seen by the server.
     */
    private fun buildMergedChangeSet(range: Long, serverEvents: List<SyncEvent>): ChangeSet {
        Logger2.ErrorLogger.debug("merge (manifest=$manifestId):")
        logEvents(serverEvents)

        // parse and deserialize local events
        val persistedMap = HashMap<UUID, SyncEvent>(serverEvents.size)
        val pendingEvents = ArrayList<SyncEvent>(serverEvents.size)
        for (persistedEvent in eventRepository.allEvents()) {
            // Stored events keep their fields as encoded bytes; decoding them here lets
            // applyEventToChangeSet read event.fields.
            val event = if (persistedEvent.data != null) {
                persistedEvent.copy(fields = converter.decodeRecord(persistedEvent.data))
            } else {
                persistedEvent
            }
            // For example, with range 10, a local event numbered 8 goes into the map by UUID, and
            // one numbered 12 is replayed after all server events.
            if (event.sequenceNumber <= range) {
                persistedMap[event.uuid] = event
            } else {
                pendingEvents.add(event)
            }
        }

        // Construct a changeset for all the server events
        val changeset = ChangeSet()
        for (event in serverEvents) {
            when (event.type) {
                EventType.CHANGESET -> {
                    Logger2.ErrorLogger.debug("Merging changeset: %s", event)
                }
                // An ACK carries only the UUID of one of this client's events, so the locally
                // stored copy, with its decoded fields, is applied instead; an unknown UUID is
                // ignored.
                EventType.ACK -> {
                    val persisted = persistedMap[event.uuid]
                    if (persisted != null) {
                        applyEventToChangeSet(persisted, changeset)
                    }
                }
                else -> {
                    applyEventToChangeSet(event, changeset)
                }
            }
        }

        // Merge the ChangeSet with all the pendingEvents
        for (pendingEvent in pendingEvents) {
            // Applied last, so local edits the server has not seen overwrite server values for the
            // same fields.
            applyEventToChangeSet(pendingEvent, changeset)
        }

        return changeset
    }

    /**
     * Called while the store lock is held and inside beginUpdate, after pendingChanges is set and
     * before the sync position is persisted.
     */
    open fun onMerged(changeset: ChangeSet) {
    }

    /////////////////////////////////////////////////
    // Merges pending changes, stores local changes and syncs with the server
    /////////////////////////////////////////////////
    @WorkerThread
    fun triggerSync(changes: ChangeSet?,
                    incremental: Boolean,
                    isCacheOnly: Boolean = false,
                    shouldMarkLocal: Boolean = false) {
        // Null or empty input skips saving and only asks for an upload.
        if (changes != null && !changes.isEmpty()) {
            // Always add pendingChanges into this server sync manifest state
            changes.merge(pendingChanges)

            // submitLocalChanges passes true, so its change sets keep whatever prune would drop.
            if (!shouldMarkLocal) {
                changes.prune()
            }

            // Log local changes, append/merge to local change record store, and sync with server
            if (!changes.isEmpty()) {
                saveLocalChanges(changes)
                if (!isCacheOnly) {
                    requestSync(incremental)
                }
            }
            // Returns without an upload when pruning leaves nothing to save.
            return
        }

        requestSync(incremental)
    }

    @WorkerThread
    private fun saveLocalChanges(changes: ChangeSet) {
        // One id per call, so every event written for this change set shares it.
        val changeSetId = UUID.randomUUID()
        eventRepository.transaction { repository ->
            saveChangesToRepository(changes, this, changeSetId, repository)
        }
    }

    @SuppressLint("CheckResult")
    @WorkerThread
    private fun requestSync(incremental: Boolean) {
        // getAndSet returns the old value, so only the first caller proceeds; events already saved
        // stay in the repository for a later upload to pick up.
        if (syncing.getAndSet(true)) {
             return
        }

        // A non-incremental request sends version 0 instead of the stored server version.
        val lastServerVersion = if (incremental) eventRepository.lastServerVersion() else 0L
        val events = limitEventBatch(eventRepository.allEvents())
        val eventMaps = events.map { serializeEvent(it, converter) }
        val body = converter.encodeRecordList(eventMaps)

        // The upload's range is the sequence number of the last event sent, or 0 when there is
        // none.
        val range = if (events.isNotEmpty()) events[events.size - 1].sequenceNumber else 0L
        // Skips building the message when no log trees are planted.
        if (Logger2.treeCount() > 0) {
            Logger2.log(null, "sendServerRequest: lastServerVersion=$lastServerVersion, range=$range, manifest=$manifestId, size=${body.size}")
        }
        logEvents(events)
        // Taken before the request so the time keeper gets both ends of the round trip.
        val requestTimestamp = System.currentTimeMillis()
        // Errors thrown inside onNext are routed to onError by RxJava's lambda observer, so
        // onSyncFailure also runs when handling the reply fails.
        eventSyncApi.uploadSegment(manifestId, lastServerVersion, range, body)
            .subscribeOn(SchedulerProvider.background())
            .subscribeBy(
                onError = { error -> onSyncFailure(lastServerVersion, range, error) },
                onNext = { response -> onSyncResponse(requestTimestamp, response) }
            )
    }

    /**
     * Only reports the failure and releases the flag; nothing retries here, so the next
     * triggerSync starts the next attempt.
     */
    private fun onSyncFailure(
        lastKnownServerVersion: Long,
        range: Long,
        exception: Throwable
    ) {
        Logger2.ErrorLogger.warn(exception, "sync failed with an exception")
        App.appConfig.logEvent(
            AnalyticsEvents.sysManifestSyncError,
            "exception" to exception,
            "stack trace" to exception.stackTraceToString(),
            "manifestId" to manifestId,
            "lastKnownServerVersion" to lastKnownServerVersion,
            "range" to range
        )
        syncing.set(false)
    }

    private fun onSyncResponse(requestTimestamp: Long, response: Response<ByteArray>) {
        if (Logger2.treeCount() > 0) {
            Logger2.log(null, "onResponse: success=${response.isSuccessful}, code=${response.code()}, manifest=$manifestId")
        }

        // A successful response clears the flag in applyServerResponse, before the follow-up
        // upload it may start, so the flag is cleared here only for a failed one.
        if (response.isSuccessful) {
            // Server time is recorded before the merge, using the two time headers.
            recordServerTime(requestTimestamp, response)
            applyServerResponse(response)
        } else {
            syncing.set(false)
            handleSyncError(response)
        }
    }

    private fun recordServerTime(requestTimestamp: Long, response: Response<ByteArray>) {
        // Retrofit returns null for a missing header, and both values are passed on unchanged.
        val serverTime1 = response.headers()["X-Server-Time1"]
        val serverTime2 = response.headers()["X-Server-Time2"]

        timeKeeper.updateServerTime(
            requestTimestamp,
            serverTime1,
            serverTime2,
            System.currentTimeMillis()
        )
    }

    @SuppressLint("CheckResult")
    open fun submitLocalChanges(changes: ChangeSet, incremental: Boolean, pin: String?) {
        Observable.just(changes).observeOn(SchedulerProvider.background())
            .subscribeBy { triggerSync(it, incremental, shouldMarkLocal = true) }
    }

    /**
     * Changes manifest directly and records each effect in the given change set so listeners see
     * what the merge did.
     */
    private fun applyEventToChangeSet(event: SyncEvent, changeset: ChangeSet) {
        when (event.type) {
            EventType.CHANGESET, EventType.ACK -> { }
            EventType.ADD -> {
                // ADD requires both fields and itemId; either being null throws a
                // NullPointerException.
                val data = event.fields!!
                var record = manifest.getRecordById<FieldRecord>(event.itemId!!)
                // An existing record is updated in place instead of being created again.
                if (record != null) {
                    record.applyValues(data)
                    record.syncable = true
                } else {
                    // field 4 holds the record type
                    if (!data.containsKey(4L)) {
                        // not locally and no info to create it
                        return
                    }
                    val intType: Int
                    try {
                        // A value that is not a Number raises ClassCastException, which is caught,
                        // so the event is skipped.
                        intType = (data[4L] as Number).toInt()
                    } catch (e: Exception) {
                        Logger2.ErrorLogger.error(e, "Error parsing record type")
                        return
                    }

                    try {
                        // Only IllegalArgumentException from the factory or the insert is caught;
                        // other exceptions reach the caller.
                        record = recordFactory(intType)
                        record.id = event.itemId
                        record.applyValues(data)
                        record.syncable = true
                        manifest.insertRecord(record)
                    } catch (error: IllegalArgumentException) {
                        // skip events of unknown record types
                        Logger2.ErrorLogger.warn(
                            error, "Unknown record type %s", intType
                        )
                        return
                    }
                }

                // Added to the change set whether the record was updated or created.
                changeset.addRecord(record)
            }
            EventType.UPDATE -> {
                // Events without an item id, or for records not in the store, are dropped.
                val record = manifest.getRecordById<FieldRecord>(event.itemId ?: return) ?: return
                val newValues = event.fields!!
                // Old values are limited to the fields in the update. For example, record {1: a,
                // 2: b} updated with {2: c, 7: d} yields one change, field 2 from b to c; field 7
                // had no old value, so no change is recorded for it.
                val oldValues = record.getValues(false).toMutableMap()
                oldValues.keys.retainAll(newValues.keys)

                record.applyValues(newValues)

                for (oldValue in oldValues) {
                    // Keys are normalised to Long so they match the keys of newValues.
                    val field = (oldValue.key as Number).toLong()
                    changeset.recordFieldChange(record, field, oldValue.value, newValues[field])
                }
            }
            EventType.LOCAL -> {
                // Field -32 stands for the syncable flag, the same key saveChangesToRepository
                // reads; the change is recorded only when the record was syncable.
                val record = manifest.getRecordById<FieldRecord>(event.itemId ?: return)
                if (record != null && record.syncable) {
                    record.syncable = false
                    changeset.recordFieldChange(record, -32L, true, false)
                }
            }
            EventType.DELETE -> {
                // Deleting a record the store lacks changes nothing.
                val record = manifest.getRecordById<FieldRecord>(event.itemId ?: return)
                if (record != null) {
                    manifest.removeRecord(record, false)
                    changeset.removeRecord(record)
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun cacheChanges(changes: ChangeSet) {
        // With a non-empty change set, events are saved but no upload starts; an empty one still
        // falls through to requestSync(false).
        Observable.just(changes).observeOn(SchedulerProvider.background())
            .subscribeBy { triggerSync(it, false, isCacheOnly = true) }
    }

    /**
     * Keys 1, 2 and 3 are required, and key 3 must already be a Long, or the casts throw; the
     * other keys are optional, item type defaults to -1, and data is left null.
     */
    fun parseEvent(values: Map<Long, Any?>): SyncEvent {
        val sequenceNumber = values[3L] as Long
        val uuid = UUID.fromString(values[1L] as String)
        val type = EventType.of((values[2L] as Number).toInt())

        val timestamp = (values[4L] as? Number)?.toLong()
        val changesetId = values[5L]?.toString()
        val itemId = values[10L]?.toString()
        val itemType = (values[12L] as? Number)?.toInt() ?: -1

        // some events don't have data associated with them
        val fields = values[11L] as? Map<Long, Any>
        return SyncEvent(sequenceNumber, type, timestamp, changesetId, itemId, itemType, null, uuid, fields)
    }

    // Keys are the numeric field ids of an event
    fun serializeEvent(event: SyncEvent, converter: RecordCodec): Map<Long, Any?> {
        // Uses the same numeric keys that parseEvent reads, so the two round-trip.
        val map = hashMapOf<Long, Any?>(
            3L to event.sequenceNumber,
            1L to event.uuid.toString(),
            2L to event.type.code,
            4L to event.timestamp,
            12L to event.itemType
        )

        if (event.itemId != null) {
            map[10L] = event.itemId
        }

        // Decoded fields win; otherwise the stored bytes are decoded so the wire map always
        // carries plain values.
        if (event.fields != null) {
            map[11L] = event.fields
        } else if (event.data != null) {
            map[11L] = converter.decodeRecord(event.data)
        }

        if (event.type == EventType.CHANGESET) {
            try {
                // A null or non-numeric changeset value makes toInt throw, and 10000 is sent
                // instead.
                map[5L] = (event.changeset ?: "").toInt()
            } catch (ex: NumberFormatException) {
                map[5L] = 10000
            }

            // Only changeset events carry the app id.
            map[6L] = appId
        } else {
            map[5L] = event.changeset
        }

        return map
    }

    /**
     * A null list, such as an undecodable body, gives null, which applyServerResponse treats as
     * empty.
     */
    fun parseEventList(eventsValues: List<Map<Long, Any?>>?): List<SyncEvent>? {
        return eventsValues?.map { parseEvent(it) }
    }

    private fun handleSyncError(response: Response<ByteArray>) {
        // Client errors are not retried; the flag was already released in onSyncResponse.
        if (response.code() in 400..499) {
            // Client error
            Logger2.ErrorLogger.info(
                "Sync failed with status code %d on manifest %s",
                response.code(), manifestId
            )
            if (response.code() == 451) {
                syncRequestSubject.accept(Unit)
            }
        } else if (response.code() in 500..599) {
            // Retry after 5xx error; the flag is cleared first, or the guard drops the retry
            syncing.set(false)
            // Retries at once, with no delay and no retry limit.
            requestSync(true)
        }
    }

    private fun applyServerResponse(response: Response<ByteArray>) {
        // A missing body or X-Timestamp-Range header throws, and the error ends in onSyncFailure.
        val body = response.body()!!

        val events = parseEventList(converter.decodeRecordList(body))
        val range = response.headers()["X-Timestamp-Range"]!!.toLong()
        // Nothing to merge: the flag is released and the stored server version stays unchanged.
        if (events.isNullOrEmpty()) {
            pendingChanges = null
            syncing.set(false)
            return
        }

        // The merge and the sync-position updates share one repository transaction.
        eventRepository.transaction { repository ->
            applyServerChanges(events, range, repository)
        }

        // applyServerChanges has already cleared the flag, so this follow-up upload passes the
        // guard in requestSync.
        if (eventRepository.pendingEventCount() > 0) {
            // There are more events to sync
            requestSync(true)
        }
    }

    private fun applyServerChanges(
        events: List<SyncEvent>,
        range: Long,
        persistence: EventRepository
    ) {
        // The lock keeps other store users out during the merge, and endUpdate runs in finally
        // even when the merge throws.
        val store = manifest
        synchronized(store.lock) {
            store.beginUpdate(false, 10010)
            try {
                Logger2.ErrorLogger.debug("Merging ${events.size} changes")
                val changeset = buildMergedChangeSet(range, events)
                pendingChanges = changeset
                onMerged(changeset)
                Logger2.ErrorLogger.debug("Merging complete")

                // The last server event's sequence number marks how far local events are synced;
                // the range becomes the version for the next incremental upload.
                val last = events[events.size - 1]
                val lastEvent = last.sequenceNumber
                syncing.set(false)
                persistence.markSyncedThrough(lastEvent)
                persistence.updateServerVersion(range)
            } finally {
                store.endUpdate(null)
            }
        }
    }

    // Logs the changeset event once, before the first record event of a changeset
    private fun recordChangeSet(changeSetId: UUID, reasonCode: Int, inserted: Boolean, timeKeeper: TimeKeeper): Boolean {
        // Always returns true, so the caller's flag stays set after the first record event. For
        // example, three additions produce one changeset event followed by three add events.
        if (inserted) {
            return true
        }

        eventRepository.insertChangeSetEvent(changeSetId, reasonCode, timeKeeper)
        return true
    }

    private fun limitEventBatch(events: List<SyncEvent>): List<SyncEvent> {
        // For example, with 3000 events and the last CHANGESET in the first 2500 at index 1800,
        // the first 1800 events are sent, ending just before that marker, so no change set is
        // split.
        if (events.size >= 2500) {
            // try to limit to last changeset or the entire set
            var limitIndex = events.subList(0, 2500).indexOfLast { it.type == EventType.CHANGESET }
            if (limitIndex > 0) {
                return events.subList(0, limitIndex)
            }

            // find next changeset if the limit is in middle of a changeset
            limitIndex = events.subList(2500 - 1, events.size).indexOfFirst {
                it.type == EventType.CHANGESET
            }

            // still nothing, just send them all
            if (limitIndex <= 0) {
                return events
            }

            return events.subList(0, limitIndex + 2500 - 1)
        }

        return events
    }

    companion object {
        /**
         * Takes the syncer to reach its private recordChangeSet, timeKeeper and converter. Records
         * that are not syncable produce no events.
         */
        fun saveChangesToRepository(
            changes: ChangeSet,
            localFolder: ManifestSyncer,
            changeSetId: UUID,
            eventRepository: EventRepository
        ) {
            var changesetRecorded = false

            for (addition in changes.additions) {
                if (addition.syncable) {
                    changesetRecorded =
                        localFolder.recordChangeSet(changeSetId, changes.reason, changesetRecorded, localFolder.timeKeeper)
                    eventRepository.insertAddEvent(
                        changeSetId,
                        addition,
                        localFolder.timeKeeper,
                        localFolder.converter
                    )
                }
            }

            for (change in changes.changes) {
                if (Logger2.treeCount() > 0) {
                    Logger2.log(null, "change=$change")
                }

                // If this did delete or undelete a local only record, skip any other changes and just log the
                // delete/undelete.
                val syncableChange = change.changes[-32L] as RecordChanges.Change?
                if (syncableChange != null) {
                    changesetRecorded =
                        localFolder.recordChangeSet(changeSetId, changes.reason, changesetRecorded, localFolder.timeKeeper)
                    // A record becoming syncable is logged as a full ADD; one leaving sync is
                    // logged as a LOCAL event.
                    if (syncableChange.newValue == true) {
                        eventRepository.insertAddEvent(changeSetId, change.record, localFolder.timeKeeper, localFolder.converter)
                    } else {
                        eventRepository.insertLocalEvent(changeSetId, change.record, localFolder.timeKeeper)
                    }
                } else if (change.record.syncable) {
                    // Only changed fields that still have a value are logged, so a change whose
                    // fields are all absent writes nothing.
                    val newValues = change.record.getValues(true).toMutableMap()
                    newValues.keys.retainAll(change.changes.keys)
                    if (newValues.isNotEmpty()) {
                        changesetRecorded =
                            localFolder.recordChangeSet(changeSetId, changes.reason, changesetRecorded, localFolder.timeKeeper)
                        eventRepository.insertUpdateEvent(
                            changeSetId,
                            change.record,
                            newValues,
                            localFolder.timeKeeper,
                            localFolder.converter
                        )
                    }
                }
            }

            // Deletions come last, after additions and field changes, in the same transaction.
            for (deletion in changes.deletions) {
                if (deletion.syncable) {
                    changesetRecorded =
                        localFolder.recordChangeSet(changeSetId, changes.reason, changesetRecorded, localFolder.timeKeeper)
                    eventRepository.insertDeleteEvent(changeSetId, deletion, localFolder.timeKeeper)
                }
            }
        }
    }
}
