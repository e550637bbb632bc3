/*
 * Extension helpers for media files, media entries, media types and EXIF orientations.
 * getExifOrientation adds the stored orientation's angle to the file's extra rotation, normalizes
 * the sum and maps it back to an ExifInterface constant. getTotalSize and getOriginalMedia both
 * skip thumbnail and preview entries. getDurationString builds on getOriginalMedia. MediaFileUtils
 * lets Java callers pass the receiver as an argument.
 */
package unnamed

import android.media.ExifInterface

import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile

fun MediaFile.getExifOrientation(): String {
    // Only exactly 0, 90, 180 or 270 match a branch below; any other result falls to
    // ORIENTATION_NORMAL. For example, RIGHT_AND_MIRRORED with rotation 0 gives 90 and mirrored,
    // so TRANSVERSE.
    val rotationDegrees = (originalOrientation.getRotationDegrees() + rotation).normalizeAngle()
    val orientation = when {
        originalOrientation.isMirrored().not() && rotationDegrees == 90 -> ExifInterface.ORIENTATION_ROTATE_90
        originalOrientation.isMirrored().not() && rotationDegrees == 180 -> ExifInterface.ORIENTATION_ROTATE_180
        originalOrientation.isMirrored().not() && rotationDegrees == 270 -> ExifInterface.ORIENTATION_ROTATE_270
        originalOrientation.isMirrored() && rotationDegrees == 0 -> ExifInterface.ORIENTATION_FLIP_HORIZONTAL
        originalOrientation.isMirrored() && rotationDegrees == 90 -> ExifInterface.ORIENTATION_TRANSVERSE
        originalOrientation.isMirrored() && rotationDegrees == 180 -> ExifInterface.ORIENTATION_FLIP_VERTICAL
        originalOrientation.isMirrored() && rotationDegrees == 270 -> ExifInterface.ORIENTATION_TRANSPOSE
        else -> ExifInterface.ORIENTATION_NORMAL
    }
    // The Int constant becomes a decimal string, for example ORIENTATION_ROTATE_90 becomes "6".
    return orientation.toString()
}

fun MediaFile.getTotalSize(): Long {
    // Entries whose type is null, THUMBNAIL or PREVIEW add 0, and an empty list sums to 0.
    return mediaList
            .sumOf { media -> media.takeIf { it.type.isOriginalType() }?.dataSize ?: 0L }
}

fun MediaFile.isValid(): Boolean {
    return true
}

fun MediaFile.getOriginalMedia(): Media? {
    // Media's natural order decides which original wins. Unlike isOriginalType, a null type passes
    // this filter. Returns null when only thumbnails and previews exist.
    return mediaList
            .sorted()
            .firstOrNull { it.type != MediaType2.THUMBNAIL && it.type != MediaType2.PREVIEW }
}

fun MediaFile.getDurationString(): String {
    // The duration is multiplied by 1000 before formatting, so 90 becomes 90000. Returns an empty
    // string when there is no original media or no duration.
    return getOriginalMedia()
            ?.duration
            ?.let { (it.toLong() * 1000L).formatDuration() }
            ?: ""
}

/**
 * The lowercased type name is joined to the id and localHash with no separator.
 */
fun Media.buildFileName(mediaFileId: String): String {
    return "$mediaFileId${type.name.lowercase()}$localHash"
}

/**
 * A null type counts as not original.
 */
fun MediaType2?.isOriginalType(): Boolean = this != null && this != MediaType2.THUMBNAIL && this != MediaType2.PREVIEW

fun ExifOrientation.isMirrored(): Boolean = when (this) {
    ExifOrientation.RIGHT_AND_MIRRORED,
    ExifOrientation.DOWN_AND_MIRRORED,
    ExifOrientation.LEFT_AND_MIRRORED,
    ExifOrientation.UP_AND_MIRRORED -> true
    else -> false
}

/**
 * Each mirrored variant shares its angle with the plain one, and UP and any other value give 0.
 */
fun ExifOrientation.getRotationDegrees(): Int = when (this) {
    ExifOrientation.RIGHT, ExifOrientation.RIGHT_AND_MIRRORED -> 90
    ExifOrientation.DOWN, ExifOrientation.DOWN_AND_MIRRORED -> 180
    ExifOrientation.LEFT, ExifOrientation.LEFT_AND_MIRRORED -> 270
    else -> 0
}

/** The functions above for callers that pass the file, type or orientation first. */
object MediaFileUtils {
    @JvmStatic fun getOriginalMedia(mediaFile: MediaFile): Media? = mediaFile.getOriginalMedia()

    /**
     * Same result as getOriginalMedia.
     */
    @JvmStatic fun getMedia(mediaFile: MediaFile): Media? = mediaFile.getOriginalMedia()

    @JvmStatic fun isOriginalType(type: MediaType2?): Boolean = type.isOriginalType()

    @JvmStatic fun isMirrored(orientation: ExifOrientation): Boolean = orientation.isMirrored()

    @JvmStatic fun getRotationDegrees(orientation: ExifOrientation): Int = orientation.getRotationDegrees()
}
