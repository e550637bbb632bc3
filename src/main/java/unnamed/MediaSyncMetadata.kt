/*
 * Holds one media file's sync metadata; createKey concatenates the file id, media type and hash
 * into a key.
 */
package unnamed

data class MediaSyncMetadata(
    val mediaType: MediaType2,
    val mediaSize: Long,
    val mediaHash: String,
    val mediaEtag: String = "",
    val localFileSize: Long,
    val isLegacyMigrated: Boolean
) {
    fun createKey(mediaFileId: String): String {
        return mediaFileId + mediaType + mediaHash
    }
}
