/*
 * Decides when a media record's original file may be deleted to free device space, deletes it, and
 * queues originals for download again when space saving is turned off. The companion functions run
 * the per-record checks and the deletion. The instance methods read the account settings through
 * isEnabled and apply those checks across a manifest's record stream, either counting and summing
 * records or deleting and downloading originals. The space-saver download time on each record
 * feeds the expiry check, and observeSpaceSave resets it to zero under the manifest lock.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.App
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy

class SpaceSaver(private val accountManifest: Single<AccountManifest>) {

    companion object {
        @SuppressLint("CheckResult")
        fun observeSpaceSave(manifestSingle: Single<MediaManifest>) {
            // Fire-and-forget: the subscription is not kept, so it cannot be cancelled and it ends
            // only when the manifest Single emits or fails.
            manifestSingle.toObservable().subscribeOn(SchedulerProvider.computation()).subscribeBy(onNext = {
                it.runWithManifestLock()
            })
        }

        private fun MediaManifest.runWithManifestLock() {
            // The manifest's lock is held for the whole update, and finally makes endUpdate run
            // even if the record subscription throws, so an update is never left open.
            synchronized(this.lock) {
                this.beginUpdate(true, 10 * 1000)
                try {
                    this.recordsObservable.ofType(MediaRecord::class.java).subscribeBy(onNext = {
                        it.resetRecordSize()
                    })
                } finally {
                    this.endUpdate(null)
                }
            }
        }

        private fun MediaRecord.resetRecordSize() {
            // Zero makes the record look long expired: isBlobExpired then computes the current
            // epoch seconds minus 0, which is far above the default limits of 86400 or 432000.
            spaceSaverDownloadTime = 0L
        }

        fun saveSpace(blobRecord: MediaRecord) {
            val media = blobRecord.getViewableMedia()
            val promoWindow = App.promoWindow
            // The bounds are inclusive, so a media size equal to either end of the promo window
            // skips space saving entirely and logs nothing.
            if (promoWindow.first <= media.size && media.size <= promoWindow.last) {
                return
            }
            if (isBlobSpaceSavable(blobRecord) && isBlobSaved(blobRecord)
                    && blobRecord.verificationState == VerificationState.VERIFIED) {
                // The original is deleted only once both the original and the thumbnail are ready,
                // so the thumbnail is still there after the original is gone.
                if (media.isReady(FileKind.ORIGINAL) && media.isReady(FileKind.THUMBNAIL) && isBlobExpired(blobRecord)) {
                    val originalFile = blobRecord.getOrCreateMipmap().getFile(FileKind.ORIGINAL)
                    // The size is recorded before the deletion because the file length cannot be
                    // read afterwards; a size already above zero is kept.
                    if (blobRecord.size <= 0) {
                        blobRecord.size = if (App.session.scopedStorageMigrationManager.isGaltetorFile(originalFile)) {
                            KeySizes.contentLength(originalFile)
                        } else {
                            originalFile.length()
                        }
                    }
                    // If the delete fails, the mipmap and files are left as they were, but the
                    // method still returns after logging deleted=false.
                    val deleted = originalFile.delete()
                    if (deleted) {
                        blobRecord.getOrCreateMipmap().remove2(FileKind.ORIGINAL)
                        blobRecord.refreshFiles()
                    }
                    if (Logger2.treeCount() > 0) Logger2.debug(null, "Space saving (deleted=$deleted) $blobRecord")
                    return
                }
            }
            if (Logger2.treeCount() > 0) Logger2.debug(null, "cannot space save: $blobRecord")
        }

        fun isBlobSaved(blobRecord: MediaRecord): Boolean = blobRecord.run { isSaveCompatible(mimetype, isPending) }
        fun isMediaSaved(media: DownloadTask): Boolean = media.run { isSaveCompatible(mimetype(), isPaused) }

        /**
         * Yields false when the album record or its location record is null.
         */
        fun isFileRecordSaved(fileRecord: AlbumRecord?): Boolean = fileRecord
                ?.locationRecord
                .let { it != null && it.spaceSaveContents }

        /**
         * Both the media mimetype and the flag passed in must hold; the callers pass isPending or
         * isPaused here.
         */
        private fun isSaveCompatible(mimetype: String, isUploaded: Boolean): Boolean {
            return MimeTypes.isMedia(mimetype) && isUploaded
        }

        /**
         * All three must hold: the task is complete, it has an error, and its original is not
         * ready.
         */
        fun isOriginalMissing(media: DownloadTask): Boolean = media.run { isComplete && hasError() && !isReady(FileKind.ORIGINAL) }

        fun isBlobExpired(blobRecord: MediaRecord): Boolean {
            // Elapsed seconds since the recorded download time, for example now 1000000 and
            // download time 600000 give 400000, which is under the 432000 image or video limit, so
            // the record is not expired.
            val sinceDownload = System.currentTimeMillis() / 1000 - blobRecord.spaceSaverDownloadTime
            val mimetype = blobRecord.mimetype
            val isImage = MimeTypes.isImage(mimetype)
            val isVideo = MimeTypes.isVideo(mimetype)
            // limits in seconds: one day, five days for images and videos
            val expireLimit = if (sharedPreferences(App.instance).contains("EXPIRATION_TIME_OVERRIDE")) {
                sharedPreferences(App.instance).getLong("EXPIRATION_TIME_OVERRIDE", 86400L)
            } else if (isImage || isVideo) {
                432000L
            } else {
                86400L
            }
            return sinceDownload > expireLimit
        }

        fun isBlobSpaceSavable(blobRecord: MediaRecord): Boolean {
            return blobRecord.fileRecord.let {
                // A ThemeMode file record is never space-saved, and neither is a missing one.
                it != null && it !is ThemeMode && isBlobSaved(blobRecord) && isFileRecordSaved(it)
            }
        }

        private fun isSpaceSaveCandidate(it: MediaRecord): Boolean {
            // Mirrors the checks in saveSpace, so the Completable only hands saveSpace records
            // that are likely to pass; saveSpace still checks file readiness and the promo window.
            return isBlobSpaceSavable(it) && !isOriginalMissing(it.getViewableMedia())
                    && isBlobExpired(it) && it.verificationState == VerificationState.VERIFIED
        }

        /**
         * True when the record is pending and its original file is absent from disk.
         */
        private fun hasSavableOriginal(it: MediaRecord) = it.isPending && !it.getOrCreateMipmap().getFile(FileKind.ORIGINAL).exists()
    }

    /**
     * Each read blocks the calling thread on the account Single, up to three times, and all three
     * of these settings must be true.
     */
    val isEnabled: Boolean
        get() = accountManifest.blockingGet().settingsRecord.isSpaceSaverEnabled
                && accountManifest.blockingGet().settingsRecord.isSyncEnabled
                && accountManifest.blockingGet().hasFeature(PremiumFeature2.SPACE_SAVER)

    fun countOriginalsSaved(manifest: StorageManifest): Single<Int> {
        return manifest.recordsObservable
                .subscribeOn(SchedulerProvider.computation())
                .ofType(MediaRecord::class.java)
                .filter {
                    it.isPending && !it.getOrCreateMipmap().getFile(FileKind.ORIGINAL).exists()
                }
                .count()
                .map { it.toInt() }
    }

    fun calculateSavedSize(album: Album): Long {
        // Yields 0 when space saving is off or the album is not locked.
        return album.takeIf { isEnabled && album.isLocked }?.mediaListObservable
                ?.flatMap { Observable.fromIterable(it) }
                ?.filter { media -> isMediaSaved(media) && isOriginalMissing(media) }
                ?.map { it.createdAt }
                ?.reduce(0L) { sum, next -> sum + next }
                ?.blockingGet() ?: 0L
    }

    fun albumSavedSize(album: Album): Long {
        // Unlike calculateSavedSize, this does not check isEnabled.
        return album.takeIf { album.isLocked }
                ?.mediaListObservable
                ?.flatMap { Observable.fromIterable(it) }
                ?.filter { isMediaSaved(it) }
                ?.map { it.createdAt }
                ?.reduce(0L) { sum, next -> sum + next }
                ?.blockingGet()
                ?: 0L
    }

    fun manifestSavedSize(manifest: StorageManifest): Long {
        return manifest.recordsObservable
                .ofType(MediaRecord::class.java)
                .filter { isBlobSaved(it) }
                .map { it.size }
                .reduce(0L) { sum, next -> sum + next }
                .blockingGet()
    }

    /**
     * The stream runs on the IO scheduler, and nothing is subscribed when the feature is off.
     */
    @SuppressLint("CheckResult")
    fun spaceSaveManifest(mediaManifest: MediaManifest) {
        if (isEnabled) {
            mediaManifest.recordsObservable
                    .ofType(MediaRecord::class.java)
                    .filter { isNotSpaceSaved(it) }
                    .subscribeOn(SchedulerProvider.io())
                    .subscribeBy(onNext = { saveSpace(it) })
        }
    }

    fun calculateSavedSizeFromManifest(manifest: StorageManifest): Long {
        // blockingGet waits on the calling thread until the manifest's record stream completes.
        return if (isEnabled) {
            manifest.recordsObservable
                    .ofType(AlbumRecord::class.java)
                    .map { it.getFirstBlobInfo() }
                    .filter { isMediaSaved(it) && isOriginalMissing(it) }
                    .map { it.createdAt }
                    .reduce(0L) { sum, next -> sum + next }
                    .blockingGet()
        } else {
            0L
        }
    }

    fun countSavedMediaItems(manifest: StorageManifest): Single<Int> {
        return manifest.recordsObservable
                .ofType(AlbumRecord::class.java)
                .filter { isOriginalMissing(it.getFirstBlobInfo()) }
                .count()
                .map { it.toInt() }
    }

    fun countDeletableRecords(manifest: StorageManifest): Single<Int> {
        // Read once before the stream starts, so every record is filtered against the same
        // setting.
        val enabled = isEnabled
        return manifest.recordsObservable
                .subscribeOn(SchedulerProvider.computation())
                .ofType(MediaRecord::class.java)
                .filter { blobRecord ->
                    (!enabled || !ManifestId.contains(manifest.manifestId) || !isBlobSpaceSavable(blobRecord))
                            && hasSavableOriginal(blobRecord)
                }
                .doOnNext { downloadRecord(it) }
                .count()
                .map { it.toInt() }
    }

    private fun isNotSpaceSaved(it: MediaRecord) = !isOriginalMissing(it.getViewableMedia())

    fun isSpaceSavedAsync(media: DownloadTask): Single<Boolean> = Single.fromCallable { isEnabled && isOriginalMissing(media) }

    @SuppressLint("CheckResult")
    fun saveSpaceFromSingle(manifestSingle: Single<MediaManifest>) {
        manifestSingle.toObservable().subscribeOn(SchedulerProvider.io())
                .flatMap { it.recordsObservable }
                .ofType(MediaRecord::class.java)
                .subscribeBy(onNext = { blobRecord ->
                    if (isEnabled && isFileRecordSaved(blobRecord.fileRecord) && blobRecord.isPending) {
                        saveSpace(blobRecord)
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun restoreAllMedia(manifest: StorageManifest) {
        val enabled = isEnabled
        manifest.recordsObservable
                .subscribeOn(SchedulerProvider.computation())
                .ofType(MediaRecord::class.java)
                .filter { blobRecord ->
                    (!enabled || !ManifestId.contains(manifest.manifestId) || !isBlobSpaceSavable(blobRecord))
                            && hasSavableOriginal(blobRecord)
                }
                .subscribeBy(onNext = { downloadRecordOriginal(it) })
    }

    private fun downloadRecord(blobRecord: MediaRecord) {
        if (Logger2.treeCount() > 0) Logger2.debug(null, "downloading: $blobRecord")
        // observeProgress with ORIGINAL is how a download of the original is requested here.
        blobRecord.getViewableMedia().observeProgress(FileKind.ORIGINAL)
    }

    private fun downloadRecordOriginal(blobRecord: MediaRecord) {
        if (Logger2.treeCount() > 0) Logger2.debug(null, "downloading: $blobRecord")
        blobRecord.getViewableMedia().observeProgress(FileKind.ORIGINAL)
    }

    @SuppressLint("CheckResult")
    fun setSpaceSaverEnabled(enabled: Boolean) {
        // This compares against the combined isEnabled, not the stored flag alone: with sync off,
        // isEnabled is false, so passing false changes nothing.
        if (isEnabled != enabled) {
            accountManifest.blockingGet().settingsRecord.isSpaceSaverEnabled = enabled
            if (!enabled) {
                // When the saver is turned off, the saved size is reported first and then every
                // original still missing in the primary manifest is downloaded again.
                App.session
                        .mediaManifests
                        .getManifestAsync(ManifestId.PRIMARY)
                        .subscribeOn(SchedulerProvider.io())
                        .subscribeBy(onSuccess = {
                            App.appConfig.trackEvent(AnalyticsEvents.settingsPrivateCloudSpaceSaverOff, "space" to manifestSavedSize(it))
                            restoreAllMedia(it)
                        })
            } else if (accountManifest.blockingGet().hasFeature(PremiumFeature2.SPACE_SAVER)) {
                App.appConfig.trackEventSimple(AnalyticsEvents.settingsPrivateCloudSpaceSaverOn)
            }
        }
    }

    fun spaceSaveCompletable(manifest: Single<out StorageManifest>): Completable {
        // When disabled, this returns a Completable that is already complete and touches no
        // records.
        if (!isEnabled) {
            if (Logger2.treeCount() > 0) Logger2.debug(null, "Cannot space save: not enabled")
            return Completable.complete()
        }
        // The Completable completes once the manifest's record stream completes, and saveSpace
        // runs for each candidate on the IO scheduler.
        return manifest.toObservable()
                .observeOn(SchedulerProvider.io())
                .flatMap(MediaStreamMapper)
                .ofType(MediaRecord::class.java)
                .filter { isSpaceSaveCandidate(it) }
                .let { Completable.fromObservable(it.doOnNext { blobRecord -> saveSpace(blobRecord) }) }
    }

    /**
     * A function object used as the flatMap mapper, turning a manifest into its record stream.
     */
    object MediaStreamMapper : (StorageManifest) -> ObservableSource<out FieldRecord> {
        override fun invoke(it: StorageManifest): ObservableSource<out FieldRecord> = it.recordsObservable
    }
}
