/*
 * A Glide bitmap transformation that rotates an image by a number of degrees, mirroring it
 * horizontally first when isTransposed is set. The disk cache key combines a fixed class id with
 * the rotation and the flag, so each combination is cached separately.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Matrix
import java.nio.ByteBuffer
import java.security.MessageDigest
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

class RotateFlipTransform(
    private val rotation: Int,
    private val isTransposed: Boolean,
) : BitmapTransformation() {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
        // Uses eight big-endian bytes: the rotation, then 1 or 0 for the flag. For example, 90
        // with true gives 00 00 00 5A 00 00 00 01.
        val diff = ByteBuffer.allocate(8)
            .putInt(rotation)
            .putInt(if (isTransposed) 1 else 0)
            .array()
        messageDigest.update(diff)
    }

    override fun transform(
        bitmapPool: BitmapPool,
        bitmap: Bitmap,
        outWidth: Int,
        outHeight: Int,
    ): Bitmap {
        return when {
            // With no rotation and no mirror, the input bitmap is returned as is, with no copy.
            rotation == 0 && !isTransposed -> bitmap
            else -> {
                try {
                    val matrix = Matrix().apply {
                        when (isTransposed) {
                            true -> {
                                // The -1 x scale mirrors the image, and postRotate then applies
                                // the rotation after the mirror.
                                setScale(-1f, 1f)
                                postRotate(rotation.toFloat())
                            }
                            else -> setRotate(rotation.toFloat())
                        }
                    }
                    val w = bitmap.width
                    val h = bitmap.height
                    Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
                } catch (throwable: Throwable) {
                    throw throwable
                }
            }
        }
    }

    companion object {
        private val idBytes =
            "com.galtetor.app.rewrite.imageprocessing.marshalling.RotateFlipTransform".toByteArray(Key.CHARSET)
    }

}
