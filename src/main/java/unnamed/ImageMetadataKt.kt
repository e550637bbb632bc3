/*
 * Fills and checks preview and thumbnail metadata on an AlbumRecord. setMetadata writes only the
 * preview fields and setThumbnail only the thumbnail fields. copyMissingData overwrites all ten
 * fields from a MissingMetadata.
 */
package unnamed

/**
 * Whether all preview and thumbnail metadata of the record is set: hashes and etags are not blank,
 * and widths, heights and sizes are present.
 */
fun AlbumRecord.isComplete(): Boolean =
    !previewHash.isNullOrBlank() && !previewEtag.isNullOrBlank() && previewWidth != null && previewHeight != null &&
        previewSize != null && !thumbnailHash.isNullOrBlank() && !thumbnailEtag.isNullOrBlank() &&
        thumbnailWidth != null && thumbnailHeight != null && thumbnailSize != null

fun AlbumRecord.setMetadata(
    hash: String,
    etag: String,
    width: Int,
    height: Int,
    size: Long
) {
    previewHash = hash
    previewEtag = etag
    previewWidth = width
    previewHeight = height
    previewSize = size
}

/**
 * Assigns every field unconditionally, so existing values are replaced even when the record
 * already had them. Whether isComplete then holds depends only on what missingData contained.
 */
fun AlbumRecord.copyMissingData(missingData: MissingMetadata) {
    previewHash = missingData.hash
    previewEtag = missingData.etag
    previewWidth = missingData.width
    previewHeight = missingData.height
    previewSize = missingData.size

    thumbnailHash = missingData.thumbnailHash
    thumbnailEtag = missingData.thumbnailEtag
    thumbnailWidth = missingData.thumbnailWidth
    thumbnailHeight = missingData.thumbnailHeight
    thumbnailSize = missingData.thumbnailSize
}

fun AlbumRecord.setThumbnail(hash: String, etag: String, width: Int, height: Int, size: Long) {
    thumbnailHash = hash
    thumbnailEtag = etag
    thumbnailWidth = width
    thumbnailHeight = height
    thumbnailSize = size
}
