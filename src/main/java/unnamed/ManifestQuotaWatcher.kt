package unnamed

import io.reactivex.Flowable

/**
 * The cloud quota of a vault's manifest for the brands with static manifests: how many files the
 * account may keep in the cloud for that vault, and how many of its files are uploaded or not,
 * read again on every change of the manifest.
 */
class ManifestQuotaWatcher(
    private val accountManifests: AccountManifestLoader,
    private val mediaManifests: ManifestRepository2
) : ManifestRepository {

    override fun observeManifest(manifestId: String): Flowable<QuotaStatus> =
        mediaManifests.getManifestById(manifestId).flatMapPublisher { manifest ->
            manifest.eventsFlowable.map { Unit }.startWith(Unit).map { quotaStatus(manifestId, manifest) }
        }.distinctUntilChanged()

    override fun observeProgress(manifestId: String): Flowable<Int> = observeManifest(manifestId).map { it.uploadedCount }

    override fun observeStatus(manifestId: String): Flowable<Int> = observeManifest(manifestId).map { it.notUploadedCount }

    /** Holds nothing of its own: each subscription reads its manifest anew. */
    override fun clear() {}

    private fun quotaStatus(manifestId: String, manifest: MediaManifest): QuotaStatus {
        val account = accountManifests.manifestV2.profileRecord
        val quota = if (manifestId == ManifestId.FAKE.id) account.secondaryManifestSyncQuota2 else account.primaryManifestSyncQuota2
        val blobs = manifest.recordsObservable.ofType(MediaRecord::class.java).toList().blockingGet()
        val uploaded = blobs.count { it.isPending }
        return QuotaStatus(quota, uploaded, blobs.size - uploaded)
    }
}
