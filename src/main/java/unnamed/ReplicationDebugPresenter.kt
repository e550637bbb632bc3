/*
 * Drives a debug preferences screen for a Couchbase-backed media database. On attach it zeroes
 * every counter on the view, then subscribes to the repository's statistics streams and to
 * replicator change events, pushing each emission into the matching view setters. User actions
 * start, stop or run one-shot replications, reset the checkpoint, purge all documents, or zip the
 * database or log directory and upload it through the debug API, tracking the returned string in
 * analytics. All subscriptions join the base presenter's disposables. Replication and purge also
 * keep their own handle, so a new request disposes the previous one first.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.annotation.WorkerThread
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorChange
import com.couchbase.lite.ReplicatorType
import com.couchbase.lite.UnitOfWork
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.io.File

@SuppressLint("VisibleForTests",
    "RestrictedApi")
class ReplicationDebugPresenter(
  private val mediaRepository: AlbumRepository4,
  private val mediaDatabase: MediaCouchbaseDb,
  private val mediaDatabaseReplicator: DebugSettings,
  private val accountManifestRepository: AccountManifestLoader,
  private val filesDirectory: File,
  private val cacheDirectory: File,
  private val debugApi: CouchbaseConfig,
  private val analytics: Analytics,
  ): BasePresenter2<PreferencesView>() {

  /**
   * Shared by startOneTimeReplication and startReplicator, so starting either one disposes
   * whichever replication request was still pending.
   */
  private var replicationSubscription: Disposable? = null
  private var purgeSubscription: Disposable? = null
  /**
   * The first read of uploadKey blocks its thread until the manifest emits, and later reads reuse
   * the cached id; if blockingGet throws, Kotlin's lazy caches nothing and retries on the next
   * read.
   */
  private val uploadKeyLazy =
      lazy { accountManifestRepository.manifestV2Single().blockingGet().profileRecord.id }

  public override fun attachView(view: PreferencesView) {
    super.attachView(view)
    // The screen starts from zero until each stream delivers its first emission.
    view.showAlbumCounts(0, 0, 0)
    view.showAlbumTotal(0)
    view.showFileCounts(0, 0, 0, 0)
    view.showOverrideCounts(0, 0, 0, 0, 0)
    view.showTrashCounts(0, 0)
    view.showOrderCounts(0, 0, 0)
    view.showCounts(0, 0)

    mediaRepository.observeVaultItems().subscribeObservableNextTracked(
        disposables,
        this::updateVaultAlbumCount)
    mediaRepository.observeAlbumInvites().subscribeObservableNextTracked(disposables, this::updateVaultFileCount)
    mediaRepository.observeRecentActivity().subscribeObservableNextTracked(
        disposables,
        this::updateAuxiliarySharedCount)
    mediaRepository.observeAlbumSummaries().subscribeObservableNextTracked(
        disposables,
        this::updateCustomOrderCount)
    mediaRepository.observeAlbumChanges().subscribeObservableNextTracked(
            disposables,
            this::updateCommentStats)

    // LATEST keeps only the newest ReplicatorChange when the consumer falls behind, since each one
    // fully replaces the displayed state.
    mediaDatabaseReplicator.replicatorChanges().toFlowable(BackpressureStrategy.LATEST).subscribeFlowableTracked(
        disposables,
        this::updateReplicatorState)
  }

  fun refreshView() {
    this.view?.showLoading()
  }

  val uploadKey: String
    get() = uploadKeyLazy.value

  fun startPurgeDocuments() {
    purgeSubscription?.dispose()
    // On success the album, file and trash counters are zeroed at once instead of waiting for the
    // streams, and the toast shows the number of distinct ids purged.
    purgeSubscription = Single.fromCallable { purgeDocumentsById() }.subscribeSingleTracked(disposables, { integer ->
      view?.showAlbumCounts(0, 0, 0)
      view?.showFileCounts(0, 0, 0, 0)
      view?.showAlbumTotal(0)
      view?.showTrashCounts(0, 0)

      view?.showToast("Purged $integer from Media database")
    })
  }

  fun startOneTimeReplication(type: ReplicatorType) {
    replicationSubscription?.dispose()

    replicationSubscription = mediaDatabaseReplicator.replicateOnce(type).subscribeCompletableTracked(
        disposables,
        { ErrorLogger.error(it, "Error performing one time $type replication"); view?.showToast("Error executing on time replication") },
        { view?.showToast("Replication Completed!") })
  }

  fun resetCheckpoint() {
    when {
      // A null status gives a null activity level, which also differs from STOPPED, so the reset
      // is refused when there is no replicator status.
      mediaDatabaseReplicator.replicatorStatus()?.activityLevel !== ReplicatorActivityLevel.STOPPED ->
        view?.showToast("Replicator must be stopped to reset checkpoint")
      else -> {
        mediaDatabaseReplicator.resetCheckpoint()
        view?.showToast("Set replicator to reset checkpoint")
      }
    }
  }

  fun startReplicator() {
    replicationSubscription?.dispose()
    // fromAction defers start() until subscription, so it runs inside the tracked Completable
    // rather than directly in this call.
    replicationSubscription = Completable.fromAction { mediaDatabaseReplicator.start() }.subscribeCompletableTracked(disposables) {
      view?.showToast("Replicator started")
    }
  }

  fun startDatabaseUpload() {
    // Both callbacks call onReset and re-enable the feature, so the view returns to its idle state
    // whether the upload succeeds or fails.
    view?.setFeatureEnabled(false)
    view?.showMessage("Uploading Couchbase database...")
    createDatabaseUploadCompletable().subscribeCompletableTracked(
        disposables,
        {
          view?.onReset()
          view?.setFeatureEnabled(true)
          view?.showToast("Unable to send Couchbase database")
        },
        {
          view?.onReset()
          view?.setFeatureEnabled(true)
          view?.showToast("Couchbase database sent for debugging")
        })
  }

  fun sendLogs() {
    // Same flow as startDatabaseUpload, but it toggles auto-sync instead of the feature switch
    // while the logs upload.
    view?.setAutoSyncEnabled(false)
    view?.showMessage("Uploading Couchbase logs...")
    createLogsUploadCompletable().subscribeCompletableTracked(
        disposables,
        {
          view?.onReset()
          view?.setAutoSyncEnabled(true)
          view?.showToast("Unable to send Couchbase logs")
        },
        {
          view?.onReset()
          view?.setAutoSyncEnabled(true)
          view?.showToast("Couchbase logs sent for debugging")
        })
  }

  @WorkerThread
  fun uploadFile(fileToUpload: File, fileId: String): String {
    // Any exception, including a failed key lookup or execute(), becomes null. A response gives
    // body().file, or else the error body text, so the result may be server error text rather than
    // a key. For example, a thrown exception for database.zip returns "Unable to upload
    // database.zip".
    val uploadResult = runCatching {
      val uploadCall = debugApi.upload(uploadKey, fileId, fileToUpload)
          .execute()
      uploadCall.body()?.file ?: uploadCall.errorBody()?.string()
    }.getOrNull()

    return uploadResult ?: "Unable to upload ${fileToUpload.name}"
  }

  fun requestSinglePull() {
    when {
      // Same null-status rule as resetCheckpoint; when stopped, this only hides progress and
      // starts no pull here.
      mediaDatabaseReplicator.replicatorStatus()?.activityLevel !== ReplicatorActivityLevel.STOPPED ->
        view?.showToast("Replicator must be stopped to perform single pull replication")
      else -> view?.hideProgress()
    }
  }

  fun requestSinglePush() {
    when {
      // When stopped, this only shows the empty state; no push is started here.
      mediaDatabaseReplicator.replicatorStatus()?.activityLevel !== ReplicatorActivityLevel.STOPPED ->
        view?.showToast("Replicator must be stopped to perform single push replication")
      else -> view?.showEmptyState()
    }
  }

  fun startReplicatorIfStopped() {
    when {
      // A start is requested only from STOPPED; any other level, or a missing status, is refused
      // with a toast.
      mediaDatabaseReplicator.replicatorStatus()?.activityLevel !== ReplicatorActivityLevel.STOPPED ->
        view?.showToast("Replicator must be stopped to start")
      else -> {
        mediaDatabaseReplicator.requestStart();
        view?.showToast("Requested replicator start")
      }
    }
  }

  fun stopReplicator() {
    mediaDatabaseReplicator.stop()
  }

  private fun updateAuxiliarySharedCount(auxiliarySharedStateUpdates: List<AuxiliarySharedStat>) {
    // Every entry writes to the same view fields, so when the list holds several entries only the
    // last one stays visible.
    for (auxiliarySharedState in auxiliarySharedStateUpdates) {
      view?.showOverrideCounts(auxiliarySharedState.totalCount,
          auxiliarySharedState.albumOverrideCount,
          auxiliarySharedState.fileOverrideCount,
          auxiliarySharedState.albumMemberCount,
          auxiliarySharedState.albumOwnerFileOrderCount)
    }
  }

  private fun updateCommentStats(commentStat: VaultCommentStat) {
          view?.showCounts(commentStat.totalCount,
                  commentStat.ownedCount)
  }

  private fun updateCustomOrderCount(customOrderStatUpdates: List<CustomOrderStat>) {
    // As with the override counts, later entries overwrite earlier ones on the view.
    for (customOrderStat in customOrderStatUpdates) {
      view?.showOrderCounts(customOrderStat.albumOrderCount,
          customOrderStat.unsharedFileOrderCount,
          customOrderStat.sharedFileOrderCount)
    }
  }

  private fun updateVaultAlbumCount(albumStatUpdates: List<AlbumStats>) {
    for (albumStat in albumStatUpdates) {
      // REAL entries fill the total, owned and shared album counters, while DECOY entries set only
      // the album total.
      when (albumStat.vaultType) {
        VaultType.REAL -> view?.showAlbumCounts(albumStat.totalCount, albumStat.ownedCount, albumStat.sharedCount)
        VaultType.DECOY -> view?.showAlbumTotal(albumStat.totalCount)
      }
    }
  }

  private fun updateVaultFileCount(fileStatUpdates: List<VaultFileCounts>) {

    // An empty list resets file and trash counters to zero, but a non-empty list with no DECOY
    // entry leaves the trash counters at their previous values.
    if (fileStatUpdates.isEmpty()) {
      view?.showFileCounts(0, 0, 0, 0)
      view?.showTrashCounts(0, 0)
    } else {
      for (fileStat in fileStatUpdates) {
        when (fileStat.vaultType) {
          VaultType.REAL -> view?.showFileCounts(fileStat.totalCount, fileStat.ownedCount, fileStat.sharedCount, fileStat.trashCount)
          // DECOY stats are shown through showTrashCounts as a total plus trash count.
          VaultType.DECOY -> view?.showTrashCounts(fileStat.totalCount, fileStat.trashCount)
        }
      }
    }
  }

  @WorkerThread
  private fun zipFiles(fileToZip: List<File>, outputFilename: String): File {
    val outputFile = File(this.cacheDirectory, outputFilename)

    // Any archive left from an earlier upload with the same name is removed first; delete() just
    // returns false when there is none.
    outputFile.delete()

    ZipUtils.zipFiles(fileToZip, outputFile)

    return outputFile
  }

  private fun createDatabaseUploadCompletable(): Completable {
    return Completable.fromAction {
      // The media_meta_db entry under filesDirectory is zipped into the cache directory as
      // database.zip.
      val fileToUpload = this.zipFiles(listOf(File(filesDirectory, "media_meta_db")), "database.zip")

      // This local shadows the uploadKey property. It holds whatever uploadFile returned, which
      // may be a key, error text or the fallback message, and it is tracked as is.
      val uploadKey = uploadFile(fileToUpload, "debug_couchbase_database")

      analytics.track(AnalyticsEvents.sysCouchbaseDatabase,
          mapOf("database key" to uploadKey, "couchbase size bytes" to fileToUpload.length()))
    }
  }

  private fun createLogsUploadCompletable(): Completable {
    return Completable.fromAction {
      // The cblite_logs entry under the cache directory is zipped next to it as logs.zip.
      val fileToUpload = this.zipFiles(listOf(File(cacheDirectory, "cblite_logs")), "logs.zip")

      val uploadKey = uploadFile(fileToUpload, "debug_couchbase_logs")

      analytics.track(AnalyticsEvents.sysCouchbaseLogs,
          mapOf("logs key" to uploadKey, "logs size bytes" to fileToUpload.length()))
    }
  }

  private fun updateReplicatorState(update: ReplicatorChange) {
    ErrorLogger.debug("Replicator change update: $update")

    val primaryActivityLevel = update.status.activityLevel
    // A null error yields "none"; an error with code 10 and message "x" becomes "10 - x".
    val errorMessage = update.status.error?.run {
      "$code - $message"
    } ?: "none"

    this.view?.run {
      showPrimaryState(primaryActivityLevel.toString())
      showError(errorMessage)
    }

    // Type and continuous flag come from the current configuration, not from the change event;
    // with no configuration, those fields keep their old text.
    mediaDatabaseReplicator.replicatorConfiguration()
        ?.let {
          this.view?.run {
            showType(it.type.toString())
            showState(it.isContinuous.toString())
          }
        }
  }

  @WorkerThread
  private fun purgeDocumentsById(): Int {
    // Results without a string id are dropped by mapNotNull, and toSet removes duplicates, so each
    // id is purged once.
    val mediaDatabaseIds = mediaDatabase.getAllDocumentIds()
        .mapNotNull { result ->
          result.getString("id")
        }
        .toSet()

    // The returned count is the number of distinct ids found. It is reported only when the batch
    // succeeds.
    return mediaDatabaseIds.size
        .also {
          // Purge all collected documents in a single batch while holding the database lock
          synchronized(mediaDatabase.database) {
            // A failed batch is logged and rethrown, so the purge's success callback
            // does not run.
            runCatching {
              mediaDatabase.database.inBatch(UnitOfWork<Exception> {
                for (s in mediaDatabaseIds) {
                  mediaDatabase.purge(s)
                }
              })
            }.onFailure {
              ErrorLogger.warn(it, "Failed batch operation")
            }.getOrThrow()
          }
        }
  }

  companion object
}
