/*
 * Holds an album's name, cover URI, and photo and video counts.
 */
package unnamed

data class ImportAlbum(
    val name: String,
    val coverUri: String,
    val photosCount: Int,
    val videosCount: Int,
)
