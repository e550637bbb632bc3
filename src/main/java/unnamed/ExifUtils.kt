package unnamed

import androidx.exifinterface.media.ExifInterface

/** Between an EXIF orientation and the clockwise rotation, in degrees, that shows the image upright. */
object ExifUtils {

    @JvmStatic fun toRotationDegrees(exifOrientation: Int): Int = when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
        ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
        ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
        else -> 0
    }
    @JvmStatic fun rotationFor(exifOrientation: Int) = toRotationDegrees(exifOrientation)
    @JvmStatic fun toDegrees(exifOrientation: Int) = toRotationDegrees(exifOrientation)
    @JvmStatic fun rotationDegrees(exifOrientation: Int) = toRotationDegrees(exifOrientation).toFloat()

    /** The upright orientation turned by [degrees] (any multiple of 90). */
    @JvmStatic fun fromDegrees(degrees: Int): Int = when (((degrees % 360) + 360) % 360) {
        90 -> ExifInterface.ORIENTATION_ROTATE_90
        180 -> ExifInterface.ORIENTATION_ROTATE_180
        270 -> ExifInterface.ORIENTATION_ROTATE_270
        else -> ExifInterface.ORIENTATION_NORMAL
    }
}
