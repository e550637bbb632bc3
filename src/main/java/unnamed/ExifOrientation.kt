/*
 * Maps the eight ExifInterface orientation constants onto the enum's eight named values, and turns
 * any other integer, including ORIENTATION_UNDEFINED, into UNKNOWN.
 */
package unnamed

import android.media.ExifInterface

/**
 * Image orientation derived from an EXIF orientation tag value.
 */
enum class ExifOrientation {
    UNKNOWN, UP, DOWN, LEFT, RIGHT, UP_AND_MIRRORED, DOWN_AND_MIRRORED, LEFT_AND_MIRRORED, RIGHT_AND_MIRRORED;

    companion object {
        /**
         * Rotations map to UP, RIGHT, DOWN or LEFT, and flips, transpose and transverse map to the
         * mirrored variants; for example ORIENTATION_ROTATE_270 gives LEFT, and 9 gives UNKNOWN.
         */
        fun fromExifOrientation(exifOrientation: Int) = when (exifOrientation) {
            ExifInterface.ORIENTATION_NORMAL -> UP
            ExifInterface.ORIENTATION_ROTATE_90 -> RIGHT
            ExifInterface.ORIENTATION_ROTATE_180 -> DOWN
            ExifInterface.ORIENTATION_ROTATE_270 -> LEFT
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> UP_AND_MIRRORED
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> DOWN_AND_MIRRORED
            ExifInterface.ORIENTATION_TRANSPOSE -> LEFT_AND_MIRRORED
            ExifInterface.ORIENTATION_TRANSVERSE -> RIGHT_AND_MIRRORED
            else -> UNKNOWN
        }
    }
}
