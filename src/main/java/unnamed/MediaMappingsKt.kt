/*
 * Converts media between the Media model and the stored MediaDocument, copying every field
 * unchanged except type, which is stored as a lowercase name string.
 */
package unnamed

import com.galtetor.core.rewrite.media.db.MediaDocument
import com.galtetor.core.rewrite.media.model.Media

/**
 * Because this when is exhaustive, adding a MediaType2 constant breaks compilation here, but the
 * string match in toMedia must be extended by hand.
 */
fun MediaType2.toTypeName(): String {
    return when (this) {
        MediaType2.PHOTO -> "photo"
        MediaType2.VIDEO -> "video"
        MediaType2.GIF -> "gif"
        MediaType2.PDF -> "pdf"
        MediaType2.PREVIEW -> "preview"
        MediaType2.THUMBNAIL -> "thumbnail"
    }
}

fun Media.toMediaDocument(): MediaDocument {
    return MediaDocument(
        isVerified = isVerified,
        isUploaded = isUploaded,
        localHash = localHash,
        serverHash = serverHash,
        etag = etag,
        height = height,
        width = width,
        duration = duration,
        dataSize = dataSize,
        type = type.toTypeName(),
        mimeType = mimeType,
        legacyId = legacyId
    )
}

/**
 * Reverses toMediaDocument; a type string outside the six names, including other casing such as
 * "Photo", throws IllegalArgumentException instead of defaulting.
 */
fun MediaDocument.toMedia(): Media {
    return Media(
        isVerified = isVerified,
        isUploaded = isUploaded,
        localHash = localHash,
        serverHash = serverHash,
        etag = etag,
        height = height,
        width = width,
        duration = duration,
        dataSize = dataSize,
        type = when (type) {
            "photo" -> MediaType2.PHOTO
            "video" -> MediaType2.VIDEO
            "gif" -> MediaType2.GIF
            "pdf" -> MediaType2.PDF
            "preview" -> MediaType2.PREVIEW
            "thumbnail" -> MediaType2.THUMBNAIL
            else -> throw IllegalArgumentException("Unable to parse unknown media type: $type")
        },
        mimeType = mimeType,
        legacyId = legacyId
    )
}
