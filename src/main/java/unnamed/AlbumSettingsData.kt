/*
 * Groups an album, its media manifest and two space totals.
 */
package unnamed

data class AlbumSettingsData(
        val mediaManifest: MediaManifest,
        val album: Album,
        val spaceSaved: Long,
        val spaceUsed: Long
)
