/*
 * Immutable value record. filePath and duration may be null; the other fields may not.
 */
package unnamed

data class ImportItem(
    val uri: String,
    val filePath: String?,
    val folderName: String,
    val mimeType: String,
    val thumbUri: String,
    val date: Long,
    val size: Long,
    val duration: Long?
)
