/*
 * Exposes reactive Flowable streams of progress, status and quota for a given manifest id, plus a
 * call to clear stored state.
 */
package unnamed

import io.reactivex.Flowable

interface ManifestRepository {

    fun observeProgress(manifestId: String): Flowable<Int>

    fun observeStatus(manifestId: String): Flowable<Int>

    fun observeManifest(manifestId: String): Flowable<QuotaStatus>

    fun clear()
}
