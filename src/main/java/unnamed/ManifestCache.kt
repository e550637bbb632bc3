package unnamed

import android.content.Context
import androidx.annotation.WorkerThread
import io.reactivex.Single

/**
 * Cache for media manifests.
 */
class ManifestCache(private val context: Context) {

    private val cache: MutableMap<String, MediaManifest> by lazy { mutableMapOf<String, MediaManifest>() }

    /**
     * Returns a new [MediaManifest] for a given manifest id.
     */
    @WorkerThread
    fun createManifest(manifestId: String): MediaManifest {
        val id = ManifestId.getOrCreate(manifestId)
        // Registered ids are accepted only when the current brand has static manifests; otherwise
        // require throws IllegalArgumentException.
        require(AppBrand.brand.hasStaticManifests() || !id.isRegistered())
        val manifest = MediaManifest.createManifest(id)
        manifest.loadManifest()
        return manifest
    }

    /**
     * Returns an existing manifest or creates a new one for a given manifest id.
     */
    private fun getOrCreateManifest(manifestId: String): MediaManifest {
        // The lock spans creation, so one id is built once; callers for other ids wait meanwhile.
        synchronized(cache) {
            return cache.getOrPut(manifestId) {
                createManifest(manifestId)
            }
        }
    }

    /**
     * Loads a manifest asynchronously.
     */
    @WorkerThread
    fun loadManifest(manifestId: String): Single<MediaManifest> =
        Single.fromCallable {
            getOrCreateManifest(manifestId)
        }
}
