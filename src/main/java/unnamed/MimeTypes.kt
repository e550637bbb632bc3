package unnamed

/**
 * Checks on the MIME types stored with media. A motion photo is a photo whose original media is
 * its video clip.
 */
object MimeTypes {
    fun isMotionPhotoMimeType(mimeType: String): Boolean = mimeType.startsWith("video/")
}
