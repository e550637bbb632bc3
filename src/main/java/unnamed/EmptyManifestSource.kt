package unnamed

import io.reactivex.Flowable

/**
 * Noop [ManifestSource] implementation whose streams
 * are all empty and do not report any changes.
 */
class EmptyManifestSource : ManifestSource {
    /**
     * Each empty Flowable completes at once without emitting, so subscribers only get onComplete.
     */
    override fun observeProgress(manifestId: String): Flowable<Int> = Flowable.empty<Int>()

    override fun observeManifest(manifestId: String): Flowable<ManifestEvent> = Flowable.empty<ManifestEvent>()

    override fun observeStatus(manifestId: String): Flowable<Int> = Flowable.empty<Int>()

    override fun clear() {}
}
