/*
 * Hands out one cached MediaManifest per manifest id, creating it on first request and kicking off
 * its preparation in the background. A manifest is built and loaded while the cache lock is held,
 * then returned at once while preparation runs on the io scheduler: starting preview downloads for
 * qualifying records, marking the manifest for sync, resending or flushing changes when the
 * network status allows, and recording the primary manifest's album count. Shared manifests are
 * streamed from the stored vault ids through the same cache.
 */
package unnamed

import android.content.Context
import com.galtetor.app.App
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.rxkotlin.toObservable

class ManifestRepository2(
        val context: Context,
        val networkMonitor: BackupNetworkMonitor
) {

    /**
     * Keyed by ManifestId.id and guarded by synchronizing on this map itself, so concurrent
     * requests for one id get a single instance.
     */
    private val manifestCache = HashMap<String, MediaManifest>()
    var defaultType: ManifestId = ManifestId.PRIMARY

    /**
     * After clearing, the next request for an id builds, loads and prepares a fresh manifest.
     */
    fun clearCache() = synchronized(manifestCache) { manifestCache.clear() }

    private fun createManifest(type: ManifestId): MediaManifest {
        // Throws IllegalArgumentException for a registered type unless the brand has static
        // manifests.
        require(AppBrand.brand.hasStaticManifests() || !type.isRegistered())

        // Create the manifest
        val manifest = MediaManifest.createManifest(type)

        // Load currently stored data
        manifest.loadManifest()

        // Configure the manifest in the background
        Completable.fromAction { prepareManifest(manifest, type, this) }
                .subscribeOn(SchedulerProvider.io())
                .subscribeBy(onError = { Logger2.ErrorLogger.log(it, "error preparing manifest") })

        return manifest
    }

    /** Fetch the manifest for the default type */
    fun getDefaultManifest(): Single<MediaManifest> = getManifestAsync()

    /**
     * The default argument reads defaultType on each call, and fromCallable defers the lookup
     * until subscription, on the subscriber's thread.
     */
    fun getManifestAsync(type: ManifestId = defaultType): Single<MediaManifest> = Single.fromCallable { getOrCreateManifest(this, type) }

    fun getManifestById(manifestId: String): Single<MediaManifest> {
        return getManifestAsync(ManifestId.getOrCreate(manifestId))
    }

    /** fetch a manifest by its storage id */
    fun getManifestForStorageId(storageManifestId: String): Single<MediaManifest> = getManifestAsync(ManifestId.getOrCreate(storageManifestId))

    fun observeSharedManifests(): Observable<MediaManifest> =
            if (!AppBrand.brand.hasSharedAlbums()) {
                Observable.empty()
            } else {
                // Blank vault ids are dropped; flatMap may emit manifests in a different order
                // than the ids.
                SharingPrefs.getAvailableVaults(context)
                    .toObservable()
                    .filter(String::isNotBlank)
                    .flatMap { loadManifestObservable(this, it) }
            }

    companion object {

        /**
         * createManifest, including loadManifest, runs inside this lock, so other lookups wait for
         * it.
         */
        private fun getOrCreateManifest(repository: ManifestRepository2, type: ManifestId) = synchronized(repository.manifestCache) {
            repository.manifestCache.getOrPut(type.id) { repository.createManifest(type) }
        }

        private fun prepareManifest(manifest: MediaManifest, type: ManifestId, repository: ManifestRepository2) {

            // Start downloading the thumb/mipmap files silently within the background
            manifest.recordsObservable
                .ofType(MediaRecord::class.java)
                .filter(::isVerifiedWithoutOriginal)
                .subscribeBy(onNext = {
                    downloadPreviews(it)
                })

            val app = App.instance

            // Mark the manifest for syncing
            App.session.fileSyncManager.startManifestSync(manifest.manifestId)

            // if sync is enabled and we need to resend all records, do it
            if (type.isRegistered() && repository.networkMonitor.status.isPrivateCloudAllowed() ||
                    !type.isRegistered() && repository.networkMonitor.status.isSharedAlbumsAllowed()) {
                // Registered types need private cloud allowed and unregistered types need shared
                // albums allowed. A manifest flagged local caches an empty ChangeSet and loses the
                // flag instead of being flushed.
                if (LocalManifestStore(app).isLocal(manifest.manifestId)) {
                    (manifest.changeSetStore as? ManifestSyncer)?.cacheChanges(ChangeSet())
                    LocalManifestStore(app).setLocal(manifest.manifestId, false)
                } else {
                    manifest.flushChanges()
                }
            }

            // Update blob record counts
            if (type == ManifestId.PRIMARY) {
                // count emits only once recordsObservable completes, so blockingGet holds this
                // background thread until then.
                AppPreferences2.setNumTotalBlobRecordsPrimaryManifest(app, manifest.recordsObservable
                        .ofType(AlbumRecord::class.java)
                        .count()
                        .blockingGet()
                        .toInt())
            }
        }

        /** Fetch a manifest for the relevant [manifestId] */
        private fun loadManifestObservable(
                repository: ManifestRepository2, manifestId: String
        ): Observable<MediaManifest> = repository.getManifestById(manifestId).toObservable()

        /** Silently try and download thumbnail/mipmap files within the background */
        private fun downloadPreviews(record: MediaRecord) {
            // Both downloads share one try, so a thumbnail failure also skips the preview.
            try {
                record.getOrCreateMipmap().download2(FileKind.THUMBNAIL, App.session.fileSyncManager)
                record.getOrCreateMipmap().download2(FileKind.PREVIEW, App.session.fileSyncManager)
            } catch (e: Exception) {
                Logger2.ErrorLogger.log(e, "error downloading blob")
            }
        }

        /**
         * True for verified records whose mimetype is supported or whose original file is missing.
         */
        private fun isVerifiedWithoutOriginal(it: MediaRecord) =
                it.verificationState == VerificationState.VERIFIED && (MimeTypes.isSupported(it.mimetype) || !it.getOrCreateMipmap().getFile(FileKind.ORIGINAL).exists())
    }
}
