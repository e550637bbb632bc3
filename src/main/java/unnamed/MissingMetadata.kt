package unnamed

import android.util.Size

/**
 * The preview and thumbnail metadata (hash, etag, dimensions, byte size) that the rewrite's
 * documents need and that legacy file records may lack.
 */
data class MissingMetadata(
    val hash: String,
    val etag: String,
    val width: Int,
    val height: Int,
    val size: Long,
    val thumbnailHash: String,
    val thumbnailEtag: String,
    val thumbnailWidth: Int,
    val thumbnailHeight: Int,
    val thumbnailSize: Long
) {
    companion object {
        /** From the generated variants' pixel sizes, checksums and file lengths. */
        fun create(
            thumbType: Size,
            thumbChecksum: FileChecksum,
            thumbAssetSize: Long,
            previewType: Size,
            previewChecksum: FileChecksum,
            previewAssetSize: Long
        ) = MissingMetadata(
            previewChecksum.getSha1(), previewChecksum.getEtag(), previewType.width, previewType.height, previewAssetSize,
            thumbChecksum.getSha1(), thumbChecksum.getEtag(), thumbType.width, thumbType.height, thumbAssetSize
        )
    }
}
