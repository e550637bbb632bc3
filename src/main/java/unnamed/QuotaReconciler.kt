/*
 * Keeps a live quota status for media sync and acts on it. start combines debounced album stats
 * with the account's quota values into QuotaStatus2 values and pushes them into
 * quotaStatusSubject, which getQuotaStatus, getQuotaStatusStream, getSpaceSaverStatusFlow and
 * observeAlbumLocalState read. While enabled, each new status goes to reconcileQuota, which may
 * call requestBackup. subscribeQuotaUpdates instead calls downgradeFilesToLocal when used exceeds
 * quota. Most chains subscribe on the background scheduler and deliver on quotaWatcherScheduler,
 * where enabled and the relay are updated.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context

import com.galtetor.core.rewrite.media.model.MediaFile

import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

class QuotaReconciler(
    val context: Context,
    val mediaRepository: AlbumRepository4,
    val accountManifestRepository: AccountManifestLoader,
    val mediaSyncManager: MediaDownloadManager,
    val spaceSaverRepository: SpaceSaverStore,
    val quotaWatcherScheduler: Scheduler = AppExecutors.backgroundScheduler
) {

    /**
     * Mirrors the manifest's sync setting and gates reconcileQuota. It is set first in start and
     * afterwards by observeSyncEnabled.
     */
    var enabled: Boolean = false
    /**
     * Holds only the latest status. Its value stays null until start's first combined emission, so
     * getQuotaStatus can return null.
     */
    var quotaStatusSubject: BehaviorRelay<QuotaStatus2> = BehaviorRelay.create()
    /**
     * Owns start's subscriptions. The clear at the top of start drops them all before it
     * resubscribes.
     */
    val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so that a repeat call to subscribeQuotaUpdates disposes the
     * previous chain before it builds a new one.
     */
    private var quotaUpdatesDisposable: Disposable? = null

    /**
     * Passes each QuotaStat count to the QuotaStatus2 constructor in positional order, with quota
     * first. The used, local and available values read elsewhere are not computed here.
     */
    fun createQuotaStatus(quota: Int, fileStat: QuotaStat): QuotaStatus2 {
        val backedUpFiles = fileStat.backedUp
        val localOnlyFiles = fileStat.localOnly
        val backedUp = fileStat.realBackedUp
        val decoyBackedUp = fileStat.decoyBackedUp
        val trashBackedUp = fileStat.trashBackedUp
        val inTrash = fileStat.inTrash
        val canBeBackedUp = fileStat.canBeBackedUp
        return QuotaStatus2(quota, backedUpFiles, localOnlyFiles, backedUp, decoyBackedUp, trashBackedUp, canBeBackedUp, inTrash)
    }

    /**
     * Returns copies with backupState set to LOCAL_ONLY and every media entry reset to unverified
     * and not uploaded.
     */
    fun List<MediaFile>.toLocalOnlyMedia(): List<MediaFile> =
        map {
            it.copy(
                backupState = BackupState.LOCAL_ONLY,
                mediaList = it.mediaList.map {
                    it.copy(isVerified = false, isUploaded = false)
                }
            )
        }

    @SuppressLint("CheckResult")
    fun subscribeQuotaUpdates() {
        quotaUpdatesDisposable?.dispose()
        // Each value from distinctAccountIds is used as the quota and paired with one fresh
        // albumStats read.
        quotaUpdatesDisposable = accountManifestRepository.manifestV2Single()
            .flatMapToFlowable {
                it.distinctAccountIds()
            }.flatMapSingle { quota ->
                mediaRepository.albumStats.map { fileStat -> quota to fileStat }
            }
            .subscribeOn(SchedulerProvider.background())
            .subscribeBy { (quota, fileStat) ->
                val quotaStatus = createQuotaStatus(quota, fileStat)
                // Only a strict excess triggers a downgrade. For example, used 120 against quota
                // 100 downgrades 20 files, while used 100 does nothing.
                if (quotaStatus.used > quotaStatus.quota)
                    downgradeFilesToLocal((quotaStatus.used - quotaStatus.quota))
            }
    }

    fun getQuotaStatus() = quotaStatusSubject.value

    fun getSpaceSaverStatusFlow(): Flowable<SyncQueueStatus> =
        Flowables.combineLatest(
            mediaSyncManager.observeProgress(),
            quotaStatusSubject.toFlowable(BackpressureStrategy.LATEST)
        ).map { (spaceSaverStatus, quotaStatus) ->
            if (quotaStatus.used >= quotaStatus.quota) {
                // Uses >= so a status exactly at quota already reports FULL_QUOTA, for example
                // used 100 of 100. Nothing emits until both sources have emitted.
                spaceSaverStatus.copy(state = QuotaState.FULL_QUOTA)
            } else {
                spaceSaverStatus
            }
        }

    @SuppressLint("CheckResult")
    fun markAllLocalFiles() {
        // Fetches the latest files with no practical limit and keeps those whose selected media
        // are all cached. It then hands their LOCAL_ONLY copies to removeFiles and leaves the
        // uncached files untouched.
        mediaRepository.getLatestMediaFiles(Integer.MAX_VALUE)
            .subscribeOn(SchedulerProvider.background())
            .observeOn(quotaWatcherScheduler)
            .subscribeBy { files ->
                val filesWithMedia = files.filter { MediaFileCache.hasAllSelectedFiles(context, it) }
                Logger.e("Marking ${filesWithMedia.size} files with existing media as LOCAL")
                val localOnlyFiles = filesWithMedia.toLocalOnlyMedia()
                mediaRepository.removeFiles(localOnlyFiles)
            }
    }

    @SuppressLint("CheckResult")
    fun requestBackup(count: Int) {
        // Zero or negative counts are rejected before any query runs.
        if (count <= 0) {
            Logger.e("Invalid number of files for backing up: count = $count")
            return
        }
        // Picks count random files and passes copies marked CAN_BE_BACKED_UP to removeFiles.
        mediaRepository.getRandomMediaFiles(count)
            .subscribeOn(SchedulerProvider.background())
            .observeOn(quotaWatcherScheduler)
            .subscribeBy { files ->
                mediaRepository.removeFiles(files.map { it.copy(backupState = BackupState.CAN_BE_BACKED_UP) })
            }
    }

    @SuppressLint("CheckResult")
    fun downgradeFilesToLocal(count: Int) {
        if (count <= 0) {
            Logger.e("Invalid number of files for downgrading to local only: count = $count")
            return
        }
        // Clears the space-saved flag on each of the latest count files before splitting them by
        // cache state.
        mediaRepository.getLatestMediaFiles(count)
            .subscribeOn(SchedulerProvider.background())
            .observeOn(quotaWatcherScheduler)
            .subscribeBy { files ->
                files.forEach { spaceSaverRepository.setSpaceSaved(it, false) }
                // Files whose media is missing locally have to be downloaded first
                val filesToDownload = files.filter { !MediaFileCache.hasAllSelectedFiles(context, it) }.toSet()
                // The set difference keeps files whose media are already cached, and these are
                // marked LOCAL_ONLY at once.
                val filesWithMedia = files - filesToDownload
                Logger.e("Marking ${filesWithMedia.size} files with existing media as local only")
                val localOnlyFiles = filesWithMedia.toLocalOnlyMedia()
                mediaRepository.removeFiles(localOnlyFiles)
                Logger.e("Marking ${filesToDownload.size} files as local only after download")
                // Uncached files are only queued for original download with true as the second
                // argument. They are not marked LOCAL_ONLY here.
                filesToDownload.forEach { mediaSyncManager.queueOriginalDownload(it, true) }
            }
    }

    /**
     * Emits true when the album's localCount exceeds the quota's available value, so 8 local
     * against 5 available gives true. distinctUntilChanged suppresses repeated values.
     */
    fun observeAlbumLocalState(albumId: String): Observable<Boolean> {
        return Observable
            .combineLatest(
                mediaRepository.observeAlbumDetails(albumId),
                getQuotaStatusStream(),
                { mediaStats, quotaStatus -> mediaStats to quotaStatus }
            )
            .flatMap { (mediaStats, quotaStatus) ->
                Observable.just(mediaStats.localCount > quotaStatus.available)
            }
            .distinctUntilChanged()
    }

    /**
     * Subscribers receive the latest status first if one exists.
     */
    fun getQuotaStatusStream(): Observable<QuotaStatus2> {
        return quotaStatusSubject
    }

    fun reconcileQuota(quotaStatus: QuotaStatus2) {
        Logger.e("Reconciling quota, quota = ${quotaStatus.quota}, used = ${quotaStatus.used}, local = ${quotaStatus.local}")
        val shouldBackupMoreFiles = quotaStatus.used + quotaStatus.inProgress < quotaStatus.quota
        val shouldDowngradeBackedUpFiles = quotaStatus.local > 0
        // Backup is requested only while used plus inProgress is below quota and at least one file
        // is local. For example, quota 100, used 60, inProgress 10 and local 5 give a count of 30.
        if (shouldBackupMoreFiles && shouldDowngradeBackedUpFiles) {
            val count = maxOf(quotaStatus.quota - (quotaStatus.used + quotaStatus.inProgress), 0)
            Logger.e("Marking additional files to backup. Item count: $count")
            requestBackup(count)
        }
    }

    fun start() {
        disposables.clear()
        // blockingGet holds the calling thread until the manifest arrives.
        val accountManifest = accountManifestRepository.manifestV2Single().blockingGet()
        enabled = accountManifest.settingsRecord.isSyncEnabled
        val syncQuota = accountManifest.profileRecord.primaryManifestSyncQuota2
        // Media events, plus a seeded "start" value so stats load at once, are debounced by one
        // second, so a burst of events causes a single albumStats read.
        val mediaFlow = mediaRepository.observeEvents()
            .map { it.mediaFile.id }
            .startWith("start")
            .debounce(1000, TimeUnit.MILLISECONDS)
            .flatMapSingle {
                mediaRepository.albumStats
            }
        // startWith emits the profile's sync quota first, so combineLatest can produce a status
        // before distinctAccountIds yields anything.
        val quotaFlow = accountManifest.distinctAccountIds()
            .startWith(syncQuota)

        // Pairs arrive in argument order, album stats first, then the sync quota.
        val disposable = Flowables.combineLatest(mediaFlow, quotaFlow)
            .map { (fileStat, quota) -> createQuotaStatus(quota, fileStat) }
            .subscribeOn(SchedulerProvider.background())
            .observeOn(quotaWatcherScheduler)
            .subscribeBy { quotaStatus ->
                quotaStatusSubject.accept(quotaStatus)
                // The relay is updated even when sync is disabled, and only reconciliation is
                // gated.
                if (enabled) {
                    reconcileQuota(quotaStatus)
                }
            }

        disposables.add(disposable)

        disposables.add(
            accountManifest.observeSyncEnabled()
                .subscribeOn(SchedulerProvider.background())
                .observeOn(quotaWatcherScheduler)
                .subscribeBy { isEnabled ->
                    enabled = isEnabled
                    // Each time sync turns on, this waits for the first ACTIVE progress state,
                    // rereads album stats and rebuilds the status with the quota last held in the
                    // relay.
                    if (isEnabled) {
                        disposables.add(
                            mediaSyncManager.observeProgress()
                                .filter { it.state == QuotaState.ACTIVE }
                                .firstOrError()
                                .flatMap { mediaRepository.albumStats }
                                .observeOn(quotaWatcherScheduler)
                                .subscribeBy { fileStat ->
                                    val quotaStatus = quotaStatusSubject.value
                                    // Skipped when no status has been published yet, since there
                                    // is then no quota to reuse.
                                    if (quotaStatus != null) {
                                        val updatedQuota = quotaStatus.quota
                                        val quotaStatus = createQuotaStatus(updatedQuota, fileStat)
                                        quotaStatusSubject.accept(quotaStatus)
                                        // enabled is checked again because it may have changed
                                        // while waiting for ACTIVE.
                                        if (enabled) {
                                            reconcileQuota(quotaStatus)
                                        }
                                    }
                                }
                        )
                    }
                }
        )
    }
}
