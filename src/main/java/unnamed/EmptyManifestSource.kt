package unnamed

import io.reactivex.Flowable

/**
 * Noop [ManifestRepository] implementation whose streams
 * are all empty and do not report any changes.
 */
class EmptyManifestSource : ManifestRepository {
    /**
     * Each empty Flowable completes at once without emitting, so subscribers only get onComplete.
     */
    override fun observeProgress(manifestId: String): Flowable<Int> = Flowable.empty<Int>()

    override fun observeManifest(manifestId: String): Flowable<QuotaStatus> = Flowable.empty<QuotaStatus>()

    override fun observeStatus(manifestId: String): Flowable<Int> = Flowable.empty<Int>()

    override fun clear() {}
}
