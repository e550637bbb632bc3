package unnamed

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import retrofit2.Response

open class SyncNetworkClient(
    private val manifest: RecordStore,
    private val recordFactory: (Int) -> FieldRecord?,
    private val converter: RecordCodec,
    private val api: UserLogClient
) : ChangeApplier {
  @Synchronized
  override fun applyChanges(
      changes: ChangeSet,
      incremental: Boolean,
      pin: String?) {
    // While a sync is in flight this call does nothing, and the passed changes are not queued for
    // a later sync.
    if (syncSubscription == null) {
      // startSync returns null when pruning empties the change set, so the slot stays null; the
      // handler logs failures and reports false on syncStateRelay.
      syncSubscription = startSync(changes, pin)?.also { sync ->
        sync.subscribeBy(onError = { error ->
          LoggerRegistry.logger?.logError(error, "SyncV2NetworkIO", "error during account sync")
          syncStateRelay.accept(false)
        })
      }
    }
  }

  override val version: Long
    get() = manifest.revision

  val resyncSignal: Observable<Unit>
    get() = resyncRelay

  private var syncSubscription: Observable<Boolean>? = null

  private val resyncRelay = PublishRelay.create<Unit>()
  private val syncStateRelay = BehaviorRelay.create<Boolean>()

  fun syncBlocking(
      timeout: Long,
      unit: TimeUnit,
      pin: String? = null) {
    val sync = startOrJoinSync(pin)
    try {
      // first(false) yields false if the stream completes without a value, and the fallback turns
      // a timeout into false instead of an error; any other exception is only logged.
      sync?.first(false)?.timeout(timeout, unit, Single.just(false))?.blockingGet()
    } catch (ex: Exception) {
      LoggerRegistry.logger?.logError(ex, "SyncV2NetworkIO", "Timeout waiting for blocking sync")
    }
  }

  fun syncBlockingSafely(
      timeout: Long,
      unit: TimeUnit,
      pin: String?) {
    runCatching {
      startOrJoinSync(pin)?.first(false)?.timeout(timeout, unit, Single.just(false))?.blockingGet()
    }.onFailure { error ->
      when {
        // A TimeoutException, directly or as the cause, is rethrown as SocketTimeoutException;
        // every other failure is rethrown unchanged.
        error is TimeoutException || error.cause is TimeoutException ->
          throw SocketTimeoutException()
        else -> throw error
      }
    }
  }

  /**
   * Returns the sync in flight, or starts one. The manifest lock is taken before this client's
   * monitor, in the order [RecordStore3.sync] takes them, and the caller waits holding neither, so
   * the sync's stream can merge into the manifest and clear its slot.
   */
  private fun startOrJoinSync(pin: String?): Observable<Boolean>? =
      synchronized(manifest.lock) {
        synchronized(this) {
          if (syncSubscription == null) {
            // An empty ChangeSet skips pruning in startSync, so a request is always built here.
            syncSubscription = startSync(ChangeSet(), pin)
          }
          syncSubscription
        }
      }

  /**
   * Starts syncing the given change set with the backend.
   *
   * @param changes pending changes to sync; if nothing is left after pruning, no sync is started and null is returned
   */
  private fun startSync(changes: ChangeSet, pin: String?): Observable<Boolean>? {
    // Pruning only applies to a non-empty set; an empty set always goes on to a full sync.
    if (!changes.isEmpty()) {
      changes.prune()
      if (changes.isEmpty()) {
        return null
      }
    }

    // The payload comes from every syncable record in the manifest, not from the passed change
    // set.
    val (forceSync, payload) = collectLocalChanges()
    val dirty = converter.encodeNamedRecords(payload)
    // The current revision is sent only when some record has pending changes; otherwise 0 is sent.
    val id = if (forceSync) manifest.revision else 0L

    return api.postUserLog(pin, dirty, id)
        .subscribeOn(Schedulers.io())
        .map { response -> handleSyncResponse(response) }
        .doOnError { throwable -> throwable.printStackTrace() }
        .onErrorResumeNext { err: Throwable ->
          when (err) {
            is SyncConflictException -> startSync(changes, pin)
            else -> Observable.error(err)
          }
        }
        .doOnTerminate { clearSubscription() }
        .publish()
        .autoConnect()
  }


  private fun mergeRecord(
      record: SyncableEntity,
      data: Map<Long, Any?>): Boolean {
    val clientId = (data[KEY_CLIENT_ID] as? Number)?.toLong()
    val serverId = (data[KEY_SERVER_ID] as? Number)?.toLong()
    // A client version echoed back that is non-zero and differs from the local one is reported as
    // a conflict. The server version is still stored, but no values are applied.
    if (clientId != null && clientId != 0L && clientId != record.clientVersion) {
      if (serverId != null) {
        record.serverVersion = serverId
      }
      return true
    }

    // no server version present
    if (serverId == null) {
      // Without a server version nothing is applied; the record only stops counting as modified.
      record.modified = false
      return false
    }

    // record exists on the server and we're in sync, check whether the record should be marked as deleted
    if (data.containsKey(KEY_DELETED)) {
      record.deleted = true
      record.managed = false
      record.modified = true
      // The record stays modified but is removed with sync = false.
      manifest.removeRecord(record, sync = false)
      return false
    } else {
      record.deleted = false
      record.managed = true
    }

    // server data has the same version as our local copy, nothing to apply
    if (record.serverVersion == serverId && serverId > 0) {
      return false
    }

    // record exists on both the server and on the device, so update server version and apply any changes
    record.serverVersion = serverId
    // KEY_ID and KEY_TYPE still reach applyValues.
    val changes = data.filterNot { (k, v) -> k in listOf(KEY_CLIENT_ID, KEY_SERVER_ID, KEY_DELETED) }
    record.applyValues(changes)
    record.modified = false
    return false
  }

  private fun createRecord(values: Map<Long, Any?>): FieldRecord? =
      try {
        // A missing or non-numeric type throws here, and the record is skipped by returning null.
        recordFactory((values[KEY_TYPE] as Number).toInt())
      } catch (e: Exception) {
        LoggerRegistry.logger?.log("SyncV2NetworkIO", "Error parsing record type: $e")
        null
      }

  // called once server data has been merged
  open fun onMergeFinished() {}

  private fun hasPendingChanges(record: SyncableEntity): Boolean =
      record.deleted || record.modified || !record.managed || record.managed && record.serverVersion == 0L

  @Synchronized
  fun clearSubscription() {
    syncSubscription = null
  }

  fun handleSyncResponse(response: Response<ByteArray>): Boolean {
    if (response.isSuccessful) {
      val syncData: List<Map<Long, Any?>>
      try {
        // A successful response without a body fails here and is handled like a decode error.
        syncData = converter.decodeRecordList(response.body()!!)
      } catch (e: Exception) {
        LoggerRegistry.logger?.logError(e, "SyncV2NetworkIO", "Error deserializing data")
        return false
      }
      val conflict = mergeServerData(syncData)
      // The revision is stored before a conflict is thrown, and only for positive values.
      response.headers()
          ?.get("X-Manifest-Version")
          ?.toLong()
          .let { remoteVersion ->
            if (remoteVersion != null && remoteVersion > 0) {
              manifest.revision = remoteVersion
            }
          }
      when (conflict) {
        true -> throw SyncConflictException()
        false -> LoggerRegistry.logger?.log("SyncV2NetworkIO", "successfully synced ${manifest.javaClass.simpleName}")
      }
      // Reached only for a successful merge without conflict.
      syncStateRelay.accept(true)
    } else {
      when {
        // 304 counts as unsuccessful, so false is returned, but no resync is signalled.
        response.code() == 304 -> LoggerRegistry.logger?.log("SyncV2NetworkIO", "Sync returned 304 Not Modified")
        else -> {
          LoggerRegistry.logger?.log("SyncV2NetworkIO", "Sync failed with status code ${response.code()}: ${response.body()}")
          if (response.code() == 451) {
            resyncRelay.accept(Unit)
          }
        }
      }
    }
    return response.isSuccessful
  }

  /**
   * Merges the given server response into the local data set.
   *
   * @param serverData the response containing zero or more altered records.
   * @return true if something conflicted and sync should be restarted, false if it should proceed normally.
   */
  fun mergeServerData(serverData: List<Map<Long, Any?>>): Boolean {
    // grab a lock and apply new data
    var conflict = false
    // endUpdate is in finally so the update opened here is closed even when a merge throws.
    synchronized(manifest.lock) {
      manifest.beginUpdate(false, MAX_OBSERVER_UPDATES)
      try {
        // first, split the records the server changed into deleted and updated ones
        serverData
            .filter { item -> (item[KEY_ID] as? String) != null }
            .partition { item -> item.containsKey(KEY_DELETED) }
            .also { (deleted, updated) ->

              // then, perform the updates on all remaining records
              updated.forEach { item ->

                // we expect remote records to always carry a unique id
                val id = item[KEY_ID] as? String ?: return@forEach
                val record = manifest.getRecordById(id) as SyncableEntity?

                // create new records we didn't know about before
                if (record == null) {
                  createRecord(item)?.let { fr ->
                    if (fr is SyncableEntity) {
                      fr.id = id
                      // New records are marked modified before merging, and the conflict result of
                      // mergeRecord is ignored for them.
                      fr.modified = true
                      mergeRecord(fr, item)
                    } else {
                      fr.applyValues(item)
                    }
                    LoggerRegistry.logger?.log("SyncV2NetworkIO", "merge: created $fr")
                    manifest.insertRecord(fr)
                  }
                } else {

                  // merge all other records with the locally known data
                  val size = item.size
                  val verb = if (size > 3) "updated" else "unchanged"
                  LoggerRegistry.logger?.log("SyncV2NetworkIO", "merge: $verb $record with values $item")
                  val resync = mergeRecord(record, item)
                  if (resync) {
                    LoggerRegistry.logger?.log("SyncV2NetworkIO", "merge: updating record triggers sync")
                    conflict = true
                  }
                  // The client version is reset to 1 even when this record flagged a conflict.
                  record.clientVersion = 1
                }
              }

              // finally, remove all records that were deleted on the server
              deleted.forEach { item ->
                val id = item[KEY_ID] as? String ?: return@forEach
                // Deletions for ids unknown locally are skipped; deletions run after all updates.
                val record = manifest.getRecordById(id) as SyncableEntity? ?: return@forEach
                LoggerRegistry.logger?.log("SyncV2NetworkIO", "merge: deleted $record")
                val resync = mergeRecord(record, item)
                if (resync) {
                  LoggerRegistry.logger?.log("SyncV2NetworkIO", "merge: deleting record triggers sync")
                  conflict = true
                }
                record.clientVersion = 1
              }
              // Runs while the manifest lock is still held, before endUpdate.
              onMergeFinished()
            }
      } finally {
        manifest.endUpdate(null)
      }
    }
    return conflict
  }

  /**
   * Builds the record fields describing all pending local changes.
   *
   * @return a pair of (force sync, change data) describing all changes to the manifest.
   */
  fun collectLocalChanges(): Pair<Boolean, MutableMap<String, Map<Long, Any?>>> =
      manifest.observeAllRecords()
          .ofType(SyncableEntity::class.java)
          .filter { it.syncable }
          .reduce(Pair<Boolean, MutableMap<String, Map<Long, Any?>>>(false, hashMapOf())) { (shouldResync: Boolean, payload: MutableMap<String, Map<Long, Any?>>), record ->
            Pair(shouldResync || hasPendingChanges(record), payload.apply { put(record.id, buildRecordValues(record)) })
          }
          .blockingGet()

  /**
   * Builds the record field map sent to the backend for the given record.
   */
  private fun buildRecordValues(record: SyncableEntity): MutableMap<Long, Any?> =
      hashMapOf<Long, Any?>(
          KEY_CLIENT_ID to record.clientVersion,
          KEY_ID to record.id,
          KEY_SERVER_ID to record.serverVersion).apply {

        // Deletion takes precedence. Modified or unmanaged records send all values, and the rest
        // send only the three bookkeeping keys.
        when {
          record.deleted -> put(KEY_DELETED, true)
          record.modified || !record.managed -> putAll(record.getValues(syncableOnly = false))
          else -> {
          } // do nothing
        }
      }

  class SyncConflictException : RuntimeException() {

  }

  companion object {
    private const val MAX_OBSERVER_UPDATES = 10010
    /**
     * These field keys are shared by buildRecordValues, mergeRecord and the filter in mergeRecord.
     */
    private const val KEY_ID = 1L
    private const val KEY_TYPE = 4L
    const val KEY_CLIENT_ID = 0L
    const val KEY_SERVER_ID = 2L
    const val KEY_DELETED = 3L
  }
}
