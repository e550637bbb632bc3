/*
 * Identifies an export by album id, which is also handed to NamedItem, and prints itself under the
 * label ExportSource.
 */
package unnamed

data class AlbumExportSource(
    val albumId: String
) : NamedItem(albumId) {
    override fun toString(): String = "ExportSource(albumId=$albumId)"
}
