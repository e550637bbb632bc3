/*
 * Describes one stored media variant and derives an identifier from its file id and type.
 */
package unnamed

data class Mipmap(
    val mediaFileId: String,
    val mipmapMediaType: MediaType2,
    val originalMediaType: MediaType2,
    val mediaSize: Long,
    val mediaHash: String,
    val isBackedUp: Boolean,
    val isLegacyMigrated: Boolean
) {
    /**
     * Uses the toString of mipmapMediaType, giving one key per file and variant type.
     */
    val key: String
        get() = "$mediaFileId-$mipmapMediaType"
}
