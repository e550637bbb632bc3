/*
 * Classifies MIME type strings and derives them from file names and paths. The kind tests check a
 * prefix (image/, video/, audio/) or look the type up in a set, and they return false on null.
 * Lookups by name take the text after the last dot, check the built-in table, then the platform's
 * MimeTypeMap, and give UNKNOWN when neither knows it. extensionOf goes the other way through the
 * same two sources.
 */
package unnamed

import android.webkit.MimeTypeMap
import java.util.Locale

/** Tests on mime types and the mime type of a file name; an unknown type is [UNKNOWN]. */
object MimeTypes {

    const val UNKNOWN = "*/*"

    /**
     * Keys are lowercase to match the lowercased extension fromFilename builds; several extensions
     * share one type, such as jpg and jpeg, or tif and tiff.
     */
    private val byExtension = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
            "bmp" to "image/bmp", "webp" to "image/webp", "heic" to "image/heic", "heif" to "image/heif",
            "avif" to "image/avif", "tif" to "image/tiff", "tiff" to "image/tiff",
            "mp4" to "video/mp4", "m4v" to "video/mp4", "3gp" to "video/3gpp", "mov" to "video/quicktime",
            "mkv" to "video/x-matroska", "webm" to "video/webm",
            "mp3" to "audio/mpeg", "m4a" to "audio/mp4", "aac" to "audio/aac", "wav" to "audio/wav",
            "ogg" to "audio/ogg", "flac" to "audio/flac",
            "pdf" to "application/pdf", "txt" to "text/plain", "csv" to "text/csv",
            "doc" to "application/msword",
            "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "odt" to "application/vnd.oasis.opendocument.text", "rtf" to "application/rtf",
            "xls" to "application/vnd.ms-excel",
            "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "ods" to "application/vnd.oasis.opendocument.spreadsheet",
            "zip" to "application/zip", "rar" to "application/x-rar-compressed",
            "7z" to "application/x-7z-compressed", "tar" to "application/x-tar", "gz" to "application/gzip")

    private val documents = setOf("application/msword", "application/rtf", "application/vnd.oasis.opendocument.text",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document")
    private val spreadsheets = setOf("text/csv", "application/vnd.ms-excel", "application/vnd.oasis.opendocument.spreadsheet",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
    private val archives = setOf("application/zip", "application/x-rar-compressed", "application/x-7z-compressed",
            "application/x-tar", "application/gzip")
    /**
     * supportsExif also accepts image/jpg through isJpeg, though that type is not in this set.
     */
    private val exifTypes = setOf("image/jpeg", "image/png", "image/webp")

    @JvmStatic fun isImage(mime: String?) = mime?.startsWith("image/") == true
    @JvmStatic fun isImageType(mime: String?) = isImage(mime)
    @JvmStatic fun isVideo(mime: String?) = mime?.startsWith("video/") == true
    @JvmStatic fun isAudio(mime: String?) = mime?.startsWith("audio/") == true
    @JvmStatic fun isText(mime: String?) = mime == "text/plain"
    @JvmStatic fun isGif(mime: String?) = mime == "image/gif"
    @JvmStatic fun isJpeg(mime: String?) = mime == "image/jpeg" || mime == "image/jpg"
    @JvmStatic fun isPdf(mime: String?) = mime == "application/pdf"
    @JvmStatic fun isDocument(mime: String?) = mime in documents
    @JvmStatic fun isSpreadsheet(mime: String?) = mime in spreadsheets
    @JvmStatic fun isArchive(mime: String?) = mime in archives
    @JvmStatic fun isMedia(mime: String?) = isImage(mime) || isVideo(mime)

    /** A photo file's original is a picture the app can show; any other original (a document, an unknown type) is an 'other' file. */
    @JvmStatic fun isMotionPhotoMimeType(mime: String?) = isImage(mime)
    /**
     * A valid type has exactly one slash with non-blank text on both sides: image/png passes,
     * while UNKNOWN, image and image/ fail.
     */
    @JvmStatic fun isValid(mime: String?) = mime != null && mime != UNKNOWN && mime.split('/').let { it.size == 2 && it.all(String::isNotBlank) }
    @JvmStatic fun isSupported(mime: String?) = isMedia(mime) || isPdf(mime)
    @JvmStatic fun supportsPreview(mime: String?) = isMedia(mime) || isPdf(mime)
    @JvmStatic fun supportsExif(mime: String?) = mime in exifTypes || isJpeg(mime)
    @JvmStatic fun isExifUnsupported(mime: String?) = !supportsExif(mime)
    @JvmStatic fun isShareable(mime: String?) = isMedia(mime)

    /** A GIF is loaded from its file, since the media store only gives a still of it. */
    @JvmStatic fun needsFileLoading(mime: String?) = isGif(mime)

    @JvmStatic fun fromFilename(name: String?): String {
        // The text after the last dot counts, lowercased: photo.JPG gives jpg and so image/jpeg,
        // a.tar.gz looks up gz, and a name with no dot gives UNKNOWN.
        val extension = name?.substringAfterLast('.', "")?.lowercase(Locale.ROOT).orEmpty()
        if (extension.isEmpty()) return UNKNOWN
        return byExtension[extension] ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: UNKNOWN
    }
    @JvmStatic fun fromFileName(name: String?) = fromFilename(name)
    /**
     * Dropping everything up to the last slash first keeps a dot in a folder name from being read
     * as an extension: /a.b/file gives UNKNOWN.
     */
    @JvmStatic fun fromPath(path: String?) = fromFilename(path?.substringAfterLast('/'))
    /**
     * Only mimeTypeOf strips directories; getMimeType and fromFileName pass the whole string to
     * fromFilename.
     */
    @JvmStatic fun mimeTypeOf(name: String?) = fromPath(name)
    @JvmStatic fun getMimeType(name: String?) = fromFilename(name)

    /**
     * When a type has several extensions in the table, the first entry wins: image/jpeg gives jpg
     * and video/mp4 gives mp4. Types the table lacks go to MimeTypeMap, and a null type gives
     * null.
     */
    @JvmStatic fun extensionOf(mime: String?): String? = mime?.let { type ->
        byExtension.entries.firstOrNull { it.value == type }?.key ?: MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
    }
    @JvmStatic fun extensionFor(mime: String?) = extensionOf(mime)
}
