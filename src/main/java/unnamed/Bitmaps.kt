package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/** Bitmap helpers: image bounds read from a stream, rotation and compression to a file. */
object Bitmaps {

    /** The image's size as a rect at the origin, read without decoding the pixels. */
    @JvmStatic fun readBounds(stream: InputStream): Rect {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeStream(stream, null, options)
        return Rect(0, 0, options.outWidth, options.outHeight)
    }
    @JvmStatic fun decodeBounds(stream: InputStream) = readBounds(stream)
    @JvmStatic fun readDimensions(stream: InputStream) = readBounds(stream)
    @JvmStatic fun dimensions(stream: InputStream) = readBounds(stream)

    /** The bitmap turned by [degrees]; the source is recycled when [recycle] and a new bitmap was made. */
    @JvmStatic fun rotate(bitmap: Bitmap, degrees: Int, recycle: Boolean): Bitmap {
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (recycle && rotated !== bitmap) bitmap.recycle()
        return rotated
    }

    /** Writes the bitmap to [file]; false when it could not be written. */
    @JvmStatic fun compressJpeg(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, file: File): Boolean =
        try {
            FileOutputStream(file).use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            false
        }
    @JvmStatic fun compressJpegToFile(bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int, file: File) =
        compressJpeg(bitmap, format, quality, file)
}
