/*
 * Pairs media files with the storage they need and the storage available. Passing needs 20%
 * headroom, e.g. 1000 required passes only with at least 1200 available.
 */
package unnamed

import com.galtetor.core.rewrite.media.model.MediaFile

data class DownloadRequirement(
        val mediaFiles: List<MediaFile>,
        val requiredStorage: Long,
        val availableStorage: Long
) {

    // Requires a 20% buffer on top of the required storage
    fun hasEnoughStorage() = (requiredStorage * 1.20) <= availableStorage

    override fun toString() =
        "PvDownloadRequirement(mediaFiles=$mediaFiles, requiredStorage=$requiredStorage, availableStorage=$availableStorage)"
}
