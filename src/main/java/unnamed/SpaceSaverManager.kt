/*
 * Runs a space-saver policy that decides which backed-up media files may have their local
 * originals dropped and records that per file through SpaceSaverRepository. startObserving wires
 * two streams: database file changes feed updateMetaForMedia, and the account setting flow
 * switches the feature on or off, resetting or clearing stored metas and changing download
 * behaviour. refreshSpaceData and updateMetaForMedia both end in reconcileSpaceSaved, which
 * combines album offline state, existing metas, local caches and isEligible to mark files saved or
 * unsaved. The spaceSaverEnabled flag is shared state that gates both paths, so startObserving
 * must run before refreshes do anything.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.toObservable
import java.util.concurrent.TimeUnit

/**
 * Holds mutable state in plain fields, which are written from io-scheduler callbacks and read from
 * callers without synchronization.
 */
class SpaceSaverManager(
    private val context: Context,
    private val accountManifestRepository: AccountManifestRepository,
    private val spaceSaverRepository: SpaceSaverRepository,
    private val mediaSyncManager: MediaSyncManager,
    private val mediaRepository: MediaRepository,
    private val mediaCouchbaseDb: MediaCouchbaseDb,
    private val analytics: Analytics,
) {
    /**
     * Gates updateMetaForMedia and refreshSpaceData; it is written at start and on every emission
     * of the setting flow.
     */
    private var spaceSaverEnabled = false
    /**
     * Set by disableSpaceSaver and handed to downloadMissingMedia on the next off transition, then
     * cleared, so only a disable that goes through this class passes true.
     */
    private var pendingReenable: Boolean = false
    /**
     * Null until the first refresh and treated as 0, so the first unforced call always passes the
     * throttle.
     */
    private var lastRefreshTime: Long? = null

    @SuppressLint("CheckResult")
    fun startObserving() {
        // Blocks on the account manifest, so startObserving must not be called where blocking is
        // disallowed.
        spaceSaverEnabled = isSpaceSaverAllowed(accountManifestRepository)
        if (!spaceSaverEnabled) {
            // Stale metas from an earlier enabled period are cleared when the feature is not
            // allowed at startup.
            spaceSaverRepository
                .clearAll()
                .subscribeOn(SchedulerProvider.io())
                .subscribe()
        }

        // Only files in the REAL vault are tracked; other vault types never reach the repository.
        mediaCouchbaseDb.observeFileChanges()
            .subscribeOn(SchedulerProvider.io())
            .subscribeBy(onNext = {
                if (it.mediaFile.vaultType == DecoyMode.REAL) {
                    when (it.eventType) {
                        ChangeType.DELETED -> spaceSaverRepository.markDeleted(it.mediaFile.id)
                        ChangeType.ADDED_OR_CHANGED -> updateMetaForMedia(it.mediaFile)
                    }
                }
            })

        // Current value is not replayed here because the initial state was already applied above;
        // only later changes run the on/off branches.
        observeSpaceSaver(accountManifestRepository, startWithCurrentValue = false)
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.io())
            .subscribeBy(onNext = { enabled ->
                spaceSaverEnabled = enabled
                Logger.d("Space saver setting changed to $enabled")
                if (spaceSaverEnabled) {
                    analytics.trackEventSimple(AnalyticsEvents.settingsPrivateCloudSpaceSaverOn)
                    // The reset finishes before the forced refresh, so reconciliation starts from
                    // the reset metas.
                    spaceSaverRepository.resetSpaceSaver().blockingAwait()
                    refreshSpaceData(force = true)
                    mediaSyncManager.setDownloadPolicy(SyncAction.DOWNLOAD)
                } else {
                    // Read before clearAll, since clearing removes the metas this sum comes from.
                    val savedSize = observeSavedSize().blockingFirst()
                    analytics.trackEvent(
                        AnalyticsEvents.settingsPrivateCloudSpaceSaverOff,
                        "space" to savedSize,
                    )
                    spaceSaverRepository.clearAll().blockingAwait()
                    // Fire-and-forget download; pendingReenable is read here before being cleared
                    // below.
                    mediaSyncManager.downloadMissingMedia(
                        true,
                        pendingReenable,
                    )
                        .subscribeBy(onError = Logger::e)
                    pendingReenable = false
                }
            })
    }

    private fun observeSpaceSaverEnabled(): Flowable<Boolean> {
        return observeSpaceSaver(accountManifestRepository)
    }

    fun countSpaceSavedFiles(): Single<Int> {
        return spaceSaverRepository.getSpaceSavedCount()
    }

    fun getMeta(mediaFile: MediaFile): Single<MediaFileInfo> {
        return spaceSaverRepository.getSpaceSaverMeta(mediaFile)
    }

    fun observeStatus(): Flowable<SpaceSaverStatus> {
        val enabledFlowable = observeSpaceSaverEnabled()
        // Keeps only the newest size if sizes arrive faster than they are consumed.
        val savedSizeFlowable = observeSavedSize().toFlowable(BackpressureStrategy.LATEST)
        // Emits nothing until both streams have emitted once; a disabled state reports 0 saved
        // bytes.
        return Flowables.combineLatest(enabledFlowable, savedSizeFlowable)
            .map { (enabled, savedSize) ->
                SpaceSaverStatus(enabled, if (enabled) savedSize else 0L)
            }
    }

    fun deleteSpaceSavedFile(mediaFile: MediaFile): Completable {
        return spaceSaverRepository.removeFile(mediaFile)
    }

    fun removeMediaFile(mediaFileId: String): Completable {
        // Wrapped because findMediaFile can return null; a missing file is then removed by id.
        return Single.fromCallable { OptionalValue.ofNullable(mediaRepository.findMediaFile(mediaFileId)) }
            .flatMapCompletable { mediaFile ->
                if (mediaFile.isPresent()) {
                    spaceSaverRepository.removeFile(mediaFile.getOrThrow())
                } else {
                    spaceSaverRepository.removeFileById(mediaFileId)
                }
            }
    }

    /**
     * Does nothing when the file is not found; the upsert result is not observed.
     */
    fun updateLastAccess(mediaFileId: String, isSpaceSaved: Boolean, lastAccessTime: Long) {
        mediaRepository.findMediaFile(mediaFileId)?.let {
            spaceSaverRepository.upsertFile(it, isSpaceSaved, lastAccessTime)
                .subscribe()
        }
    }

    /**
     * A file qualifies when it is fully backed up, every non-original media has a cached file, it
     * is not already saved, and its last access plus the expiry is at or before the value of
     * DocumentStore.currentTimeIn().
     */
    private fun isEligible(file: MediaFile, info: MediaFileInfo?): Boolean {
        if (!isFullyBackedUp(file)) return false
        val eligibleMediaFiles = file.mediaList
            .filterNot { it.type.isOriginalType() }
            .map { MediaFileCache.getMediaFile(context, file, it.type) }
        // An empty non-original list counts as fully cached.
        val hasAllCachedFiles = eligibleMediaFiles.isEmpty() ||
                eligibleMediaFiles.all { it.exists() && it.isFile }
        // A missing meta counts as last access 0; for a video accessed at T the check passes from
        // T plus five days of milliseconds.
        val notAccessedRecently =
            (info?.lastAccessTime ?: 0L) + getExpirationTime(file) <= DocumentStore.currentTimeIn()

        return hasAllCachedFiles &&
                (info == null || !info.isSpaceSaved) &&
                notAccessedRecently
    }

    /**
     * PDFs never qualify, and a preview and a thumbnail must both exist with every media uploaded
     * and verified.
     */
    private fun isFullyBackedUp(file: MediaFile): Boolean {
        return file.type != MediaType3.PDF &&
                file.backupState == BackupState.BACKED_UP &&
                file.mediaList.any { it.type == MediaType2.PREVIEW } &&
                file.mediaList.any { it.type == MediaType2.THUMBNAIL } &&
                file.mediaList.all { it.isUploaded && it.isVerified }
    }

    /**
     * The override is stored in seconds and scaled by 1000; a stored 60 gives 60000, and the
     * per-type defaults apply only when the key is absent.
     */
    private fun getExpirationTime(file: MediaFile): Long {
        val privateSharedPreferences = App.instance.sharedPreferences()
        return if (privateSharedPreferences.contains("EXPIRATION_TIME_OVERRIDE")) {
            privateSharedPreferences.getLong(
                "EXPIRATION_TIME_OVERRIDE",
                TimeUnit.DAYS.toSeconds(1)
            ) * 1000L
        } else {
            when (file.type) {
                MediaType3.GIF -> GIF_EXPIRATION_MILLIS
                MediaType3.VIDEO -> VIDEO_EXPIRATION_MILLIS
                else -> DEFAULT_EXPIRATION_MILLIS
            }
        }
    }

    /**
     * Blocks on repository calls, so it relies on the caller running off the main thread, as the
     * io subscription does.
     */
    private fun updateMetaForMedia(mediaFile: MediaFile) {
        if (!spaceSaverEnabled) return

        val info = spaceSaverRepository.getSpaceSaverMeta(mediaFile).blockingGet()
        // An album lookup failure yields null, which reconcileSpaceSaved treats as not available
        // offline.
        val album = runCatching {
            mediaRepository.getAlbum(mediaFile.albumId).blockingGet()
        }.getOrNull()
        // Writes only when trash state or album changed, avoiding a repository update on every
        // file event.
        if (mediaFile.isInTrash != info.isInTrash || mediaFile.albumId != info.albumId) {
            info.albumId = mediaFile.albumId
            info.isInTrash = mediaFile.isInTrash
            spaceSaverRepository.updateSpaceSaverMeta(info).blockingAwait()
        }
        reconcileSpaceSaved(album, mediaFile, info).subscribe()
    }

    /**
     * Four cases by album offline state and saved flag: offline and saved restores originals; one
     * flag set without the other does nothing; neither set checks local originals.
     */
    private fun reconcileSpaceSaved(
        album: Album2?,
        mediaFile: MediaFile,
        meta: MediaFileInfo?
    ): Completable {
        // A saved file in an offline album queues its originals and is unmarked.
        return if (album?.isAvailableOffline == true && meta?.isSpaceSaved == true) {
            Logger.d("Marking file ${mediaFile.id} as not space saved and downloading its originals")
            mediaSyncManager.queueOriginalDownload(mediaFile)
            spaceSaverRepository.setSpaceSaved(mediaFile, false)
        } else if (album?.isAvailableOffline != true && meta?.isSpaceSaved == true) {
            Completable.complete()
        } else if (album?.isAvailableOffline == true && meta?.isSpaceSaved != true) {
            Completable.complete()
        } else {
            // With no original-type media the all check is true, so such files go on to the
            // eligibility check.
            val hasAllOriginalFiles = Single.fromCallable {
                mediaFile.mediaList
                    .filter { it.type.isOriginalType() }
                    .all { MediaFileCache.hasFileOfType(context, mediaFile, it.type) }
            }

            hasAllOriginalFiles.flatMapCompletable { hasOriginalFiles ->
                if (hasOriginalFiles) {
                    val eligible = Single.fromCallable { isEligible(mediaFile, meta) }
                    eligible.flatMapCompletable { isEligibleForSpaceSaving ->
                        if (isEligibleForSpaceSaving) {
                            spaceSaveFile(mediaFile)
                        } else {
                            Completable.complete()
                        }
                    }
                } else {
                    // Originals are already absent locally, so the file is recorded as saved
                    // without verification.
                    Logger.d("Marking file ${mediaFile.id} as space saved")
                    spaceSaverRepository.setSpaceSaved(mediaFile, true)
                }
            }
        }
    }

    /**
     * When verifyAllFiles returns false the filter yields an empty Maybe and the Completable
     * finishes without marking the file.
     */
    private fun spaceSaveFile(mediaFile: MediaFile): Completable {
        Logger.d("Space saving media file ${mediaFile.id}")
        return Single.fromCallable { MediaFileCache.verifyAllFiles(context, mediaFile) }
            .filter { it }
            .flatMapCompletable { spaceSaverRepository.setSpaceSaved(mediaFile, true) }
    }

    /**
     * The flag is set before the setting write so the resulting off transition sees it.
     */
    fun disableSpaceSaver() {
        pendingReenable = true
        applySpaceSaverSetting(enabled = false)
    }

    /**
     * Runs blocking calls inside fromCallable, so the caller chooses the scheduler; only the first
     * batch emitted by getAlbumFiles is processed.
     */
    fun setAlbumExcluded(albumId: String, excluded: Boolean): Completable {
        return Completable.fromCallable {
            mediaRepository.setAvailableOffline(albumId, excluded).blockingAwait()
            // Excluding marks the album available offline, unmarks its files and downloads missing
            // media; including removes their metas and reconciles again.
            if (excluded) {
                mediaRepository.getAlbumFiles(albumId)
                    .completeBatchItems()
                    .firstOrError()
                    .flatMapObservable { it.toObservable() }
                    .flatMapCompletable { spaceSaverRepository.setSpaceSaved(it, false) }
                    .blockingAwait()
                // Download failures are only logged and do not fail the returned Completable.
                mediaSyncManager.downloadMissingMedia().subscribeBy(onError = { Logger.e(it) })
            } else {
                mediaRepository.getAlbumFiles(albumId)
                    .completeBatchItems()
                    .firstOrError()
                    .flatMapObservable { it.toObservable() }
                    .flatMapCompletable { spaceSaverRepository.removeFile(it) }
                    .blockingAwait()
                refreshSpaceData(force = true)
            }
        }
    }

    fun isSpaceSaverEnabled() = spaceSaverEnabled

    /**
     * Sums original sizes of fully backed-up files outside offline albums; albums are read once,
     * so later album changes are not reflected.
     */
    fun observeAlbumSizes(): Observable<Long> {
        return mediaRepository.allAlbums
            .flatMapObservable { albums ->
                val albumsById = albums.associateBy { it.id }
                mediaRepository.observeAllFiles()
                    .map { mediaFiles ->
                        mediaFiles
                            .filter {
                                val album = albumsById[it.albumId]
                                isFullyBackedUp(it) && album?.isAvailableOffline != true
                            }.sumOf {
                                // A file without original media adds 0.
                                it.getOriginalMedia()?.dataSize ?: 0L
                            }
                    }
            }
    }

    // Throttled to once every 30 seconds unless forced
    fun refreshSpaceData(force: Boolean = false) {
        // With lastRefreshTime 100000 a call at 120000 is skipped and one at 131000 runs; force
        // skips the time check but not the enabled check.
        if (spaceSaverEnabled && ((lastRefreshTime ?: 0L) + 30_000L < DocumentStore.currentTimeIn() || force)) {
            // Stamped before the async work starts, so calls during a running refresh within the
            // window are skipped.
            lastRefreshTime = DocumentStore.currentTimeIn()
            Singles.zip(
                mediaRepository.allMediaFiles,
                spaceSaverRepository.observeSpaceSaverMetas().firstOrError(),
                mediaRepository.allAlbums,
            ) { files: List<MediaFile>, spaceSaverInfos: Map<String, MediaFileInfo>, allAlbums: List<Album2> ->
                syncMetaForFiles(files, spaceSaverInfos)
                // Metas and albums may be missing, giving null entries that reconcileSpaceSaved
                // handles as absent.
                val albumsById = allAlbums.associateBy { it.id }
                files.map { file ->
                    Triple(file, spaceSaverInfos[file.id], albumsById[file.albumId])
                }
            }.flatMapObservable { mediaFileInfoAlbumList ->
                mediaFileInfoAlbumList.toObservable()
            }.flatMapCompletable { (mediaFile, mediaFileInfo, album) ->
                reconcileSpaceSaved(album, mediaFile, mediaFileInfo)
            }.subscribeOn(SchedulerProvider.io()).subscribe()
        }
    }

    // Drops the metas of files that no longer exist
    private fun syncMetaForFiles(mediaFiles: List<MediaFile>, mediaFilesMeta: Map<String, MediaFileInfo>) {
        // Meta ids minus current file ids: metas {a, b, c} with files {a, c} removes b.
        Single.fromCallable {
            val metaIds = mediaFilesMeta.keys.toMutableSet()
            for (file in mediaFiles) {
                metaIds.remove(file.id)
            }
            metaIds
        }.flatMapCompletable { metaIds ->
            spaceSaverRepository.removeFiles(metaIds)
        }.subscribeOn(SchedulerProvider.io()).subscribe()
    }

    /**
     * Counts only original-type media of fully backed-up files; saved bytes are a subset of the
     * total.
     */
    fun getStorageTotals(): Single<SpaceSaverStats> {
        return Single.fromCallable {
            val files = mediaRepository.allMediaFiles.blockingGet()
            val spaceSaverMetas = spaceSaverRepository.observeSpaceSaverMetas().blockingFirst()
            var savedSize = 0L
            var totalSize = 0L
            for (file in files) {
                if (isFullyBackedUp(file)) {
                    val size = file.mediaList.sumOf { media ->
                        media.dataSize.takeIf { media.type.isOriginalType() } ?: 0L
                    }
                    totalSize += size
                    // A file without meta counts toward the total but not the saved size.
                    if (spaceSaverMetas[file.id]?.isSpaceSaved == true) {
                        savedSize += size
                    }
                }
            }
            SpaceSaverStats(savedSize.toDouble(), totalSize.toDouble())
        }
    }

    /**
     * Files marked LOCAL_ONLY are left out; they are used only to fill in missing meta fields.
     */
    fun observeSavedSize(): Observable<Long> {
        val spaceSaverMetaObservable = spaceSaverRepository.observeSpaceSaverMetas()
        val filesObservable = mediaRepository.observeAllFiles()
            .map { mediaFiles -> mediaFiles.filter { it.backupState != BackupState.LOCAL_ONLY } }
        return sumSavedSize(spaceSaverMetaObservable, filesObservable)
    }

    private fun sumSavedSize(
        spaceSaverMetaObservable: Observable<Map<String, MediaFileInfo>>,
        filesObservable: Observable<List<MediaFile>>
    ): Observable<Long> {
        // Emits the sum of fileSize over saved metas, with null size as 0, and drops repeats;
        // saved A of 100, unsaved B of 50 and saved C without size give 100.
        return spaceSaverMetaObservable
            .flatMapSingle { mediaFilesMeta ->
                // Fill in metas that are missing their size or album
                if (mediaFilesMeta.values.any { it.fileSize == null || it.albumId == null }) {
                    // Missing fields are filled on the emitted meta objects in place, so the sum
                    // below already uses the new sizes while the repository writes run unobserved.
                    filesObservable.firstOrError().map { mediaFiles ->
                        for (file in mediaFiles) {
                            val meta = mediaFilesMeta[file.id]
                            if (meta != null && (meta.fileSize == null || meta.albumId == null)) {
                                meta.fileSize = file.getTotalSize()
                                meta.albumId = file.albumId
                                meta.isInTrash = file.isInTrash
                                spaceSaverRepository.updateSpaceSaverMeta(meta).subscribe()
                            }
                        }
                        mediaFilesMeta
                    }
                } else {
                    Single.just(mediaFilesMeta)
                }
            }
            .map { mediaFilesMeta ->
                mediaFilesMeta.values
                    .filter { it.isSpaceSaved }
                    .sumOf { it.fileSize ?: 0L }
            }
            .distinctUntilChanged()
    }

    /**
     * Writes the setting under the manifest lock, with endUpdate in a finally so a failing
     * assignment still closes the update; the setting flow then reports the change.
     */
    fun applySpaceSaverSetting(enabled: Boolean) {
        runOnScheduler(SchedulerProvider.io()) {
            val accountManifest = accountManifestRepository.accountManifest().blockingGet()
            synchronized(accountManifest.lock) {
                accountManifest.beginUpdate(true, 10004)
                try {
                    accountManifest.settingsRecord.isSpaceSaverEnabled = enabled
                } finally {
                    accountManifest.endUpdate(null)
                }
            }
        }
    }

    companion object {
        /**
         * Fallback expiry when no override is stored and the file is neither GIF nor video.
         */
        private val DEFAULT_EXPIRATION_MILLIS = TimeUnit.DAYS.toMillis(1)
        private val VIDEO_EXPIRATION_MILLIS = TimeUnit.DAYS.toMillis(5)
        private val GIF_EXPIRATION_MILLIS = TimeUnit.DAYS.toMillis(5)

        /**
         * All three must hold: sync of everything allowed, the SPACE_SAVER feature present and the
         * setting on.
         */
        fun isSpaceSaverAllowed(accountManifestRepository: AccountManifestRepository): Boolean {
            val accountManifest = accountManifestRepository.accountManifest().blockingGet()
            return AccountPolicy.canSyncAll(accountManifest) &&
                    accountManifest.hasFeature(PremiumFeature2.SPACE_SAVER) &&
                    accountManifest.settingsRecord.isSpaceSaverEnabled
        }

        /**
         * Combines setting, feature presence and sync policy into one flag that emits only after
         * every part has a value.
         */
        fun observeSpaceSaver(
            accountManifestRepository: AccountManifestRepository,
            startWithCurrentValue: Boolean = true
        ): Flowable<Boolean> {
            return accountManifestRepository.accountManifest().flatMapPublisher { accountManifest ->
                val enabledFlowable = accountManifest.observeSpaceSaverEnabled()
                    .compose(FlowableTransformer<Boolean, Boolean> { upstream ->
                        if (startWithCurrentValue) {
                            // Seeds the setting stream with the current feature and setting state
                            // so combineLatest can emit at once.
                            upstream.startWith(
                                accountManifest.hasFeature(PremiumFeature2.SPACE_SAVER) &&
                                        accountManifest.settingsRecord.isSpaceSaverEnabled
                            )
                        } else {
                            upstream
                        }
                    })
                // Feature presence is read from record lists, seeded with the current value.
                val premiumFlowable = accountManifest.observeRecordLists()
                    .map { it.contains(PremiumFeature2.SPACE_SAVER.value) }
                    .startWith(accountManifest.hasFeature(PremiumFeature2.SPACE_SAVER))
                val allowedFlowable = Flowables.combineLatest(enabledFlowable, premiumFlowable)
                    .map { (enabled, premium) -> enabled && premium }
                // The emitted sync value is ignored; each emission re-evaluates canSyncAll on the
                // manifest.
                val canSyncFlowable = accountManifest.observeSyncEnabled()
                    .startWith(accountManifest.settingsRecord.isSyncEnabled)
                    .map { AccountPolicy.canSyncAll(accountManifest) }
                Flowables.combineLatest(allowedFlowable, canSyncFlowable)
                    .map { (allowed, canSync) -> allowed && canSync }
            }
        }
    }
}
