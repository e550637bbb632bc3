/*
 * Reports scoped-storage recovery to a bound view and to analytics. When storage is RECOVERED, it
 * clears the manifest cache and walks the primary, fake and shared manifests, clearing each media
 * record's mipmap store. Each manifest stream is flattened into its records and ended as a
 * Completable that is subscribed on the main thread.
 */
package unnamed

import android.annotation.SuppressLint
import com.galtetor.app.App
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableSource

class ScopedStorageRecoveryPresenter(
    private val source: String,
    private val mediaManifestRepository: ManifestRepository2,
    private val scopedStorageMigration: ScopedStorageMigrationManager,
    private val analytics: Analytics,
    private val storagePermissionState: StoragePermissionState
) : BasePresenter<ScopedStorageRecoveryCallback>() {

    override fun bindView(view: ScopedStorageRecoveryCallback) {
        super.bindView(view)
        // The state is read once per bind and used for analytics, the view callback and the branch
        // below.
        val importRequirement = ScopedStorageReporter.getStorageAccessState()
        analytics.logEvent(AnalyticsEvents.scopedStorageRecoveryView, buildAnalyticsParams(importRequirement))
        view.onRecoveryStateChanged(importRequirement)
        // Manifests are walked only after recovery, and clearing the cache first makes the
        // repository fetch them anew.
        if (importRequirement == ImportRequirement.RECOVERED) {
            mediaManifestRepository.clearCache()
            subscribeToManifest(mediaManifestRepository.getManifestAsync(ManifestId.PRIMARY).toObservable()).subscribeCompletableOnMain()
            subscribeToManifest(mediaManifestRepository.getManifestAsync(ManifestId.FAKE).toObservable()).subscribeCompletableOnMain()
            subscribeToManifest(mediaManifestRepository.observeSharedManifests()).subscribeCompletableOnMain()
        }
    }

    /**
     * The keys are the analytics parameter names sent with the view event, and both states are
     * logged as lower-case enum names.
     */
    private fun buildAnalyticsParams(importRequirement: ImportRequirement): Map<String, Any?> {
        return mutableMapOf(
                "source" to source,
                "is using internal storage" to scopedStorageMigration.isInternalStorage(),
                "is scoped storage enforced" to App.useScopedStorage(),
                "is storage permission granted" to storagePermissionState.isGranted(),
                "is manage external storage required" to ScopedStorageReporter.isManageStorageRequired(),
                "is storage manager" to ScopedStorageReporter.isStorageManagerGranted(),
                "scoped storage recovery state" to importRequirement.toLowerCaseName(),
                "scoped migration state" to scopedStorageMigration.getMigrationState().toLowerCaseName())
    }

    /**
     * The Completable returned here is subscribed by the caller, so the unused-result check is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    private fun subscribeToManifest(mediaManifest: Observable<MediaManifest>): Completable {
        // ignoreElements keeps only completion or an error, so the Completable completes once the
        // manifest source and every record stream complete.
        return mediaManifest.flatMap { mapToEvents(it) }
                .map { extractValue(it) }
                .doOnNext { closeItem(it) }
                .ignoreElements()
    }

    private fun mapToEvents(manifest: MediaManifest): Observable<out MediaRecord> {
        // Any failure while loading is swallowed, so records already in the observable are still
        // cleared.
        runCatching { manifest.loadManifest() }
        // ofType drops records that are not MediaRecord instances.
        return manifest.recordsObservable.ofType(MediaRecord::class.java)
    }

    private fun extractValue(record: MediaRecord): BlobMipmapStore {
        // A record with no mipmap store gets one created here before it is cleared.
        return record.getOrCreateMipmap()
    }

    private fun closeItem(item: BlobMipmapStore) {
        item.clear2()
    }
}
