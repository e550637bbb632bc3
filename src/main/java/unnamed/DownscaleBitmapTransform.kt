/*
 * Shrinks images over ten million pixels by halving both sides and drawing the result into a
 * pooled bitmap. Smaller images pass through unchanged.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import java.security.MessageDigest

class DownscaleBitmapTransform : BitmapTransformation2() {
    companion object {
        val idBytes = "com.galtetor.app.rewrite.imageprocessing.marshalling.DownscaleBitmapTransform".toByteArray(Key.CHARSET)
    }

    /**
     * The disk cache key gets only this class's constant name bytes, so every use contributes the
     * same key.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
    }

    override fun transformBitmap(bitmapPool: BitmapPool, bitmap: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return if (bitmap.width * bitmap.height > 10000000) {
            var width = bitmap.width
            var height = bitmap.height
            // halve both dimensions until the pixel count is within the limit
            while (width * height > 10000000) {
                width /= 2
                height /= 2
            }
            // A null source config falls back to ARGB_8888.
            val scaledBitmap = bitmapPool.get(width, height, bitmap.config ?: Bitmap.Config.ARGB_8888)
            val paint = Paint().apply {
                isAntiAlias = true
            }
            val source = Rect(0, 0, bitmap.width, bitmap.height)
            val dest = Rect(0, 0, width, height)
            val canvas = Canvas(scaledBitmap)
            canvas.drawBitmap(bitmap, source, dest, paint)
            scaledBitmap
        } else {
            bitmap
        }
    }
}
