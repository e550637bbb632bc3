/*
 * Draws an animated GIF with a Glide bitmap Transformation applied to every frame at draw time.
 * transformFirstFrame must run first: it transforms a blank bitmap the size of the GIF frame once
 * to learn the output size, and then installs a TransformingFrameRenderer as the drawable's
 * transform. After that, the intrinsic size getters report the transformed size, and each onDraw
 * passes the decoded frame buffer through the same transformation and draws it into the renderer's
 * bounds.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import java.io.File
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.transforms.Transform
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource

class TransformedGifDrawable(file: File) : GifDrawable(file) {
    /**
     * Zero means no size has been measured yet, so the intrinsic width falls back to the GIF's own
     * width.
     */
    var transformedWidth: Int = 0
    var transformedHeight: Int = 0

    inner class TransformingFrameRenderer(
        val context: Context,
        val bitmapPool: BitmapPool,
        val bitmapTransform: Transformation<Bitmap>,
        val outWidth: Int,
        val outHeight: Int
    ) : Transform {
        /**
         * Kept in step through onBoundsChange; every frame is scaled into this rectangle.
         */
        var bounds: Rect = Rect()

        override fun onBoundsChange(newBounds: Rect) {
            bounds.set(newBounds)
        }

        override fun onDraw(canvas: Canvas, paint: Paint?, buffer: Bitmap) {
            // The decoder's buffer is wrapped so Glide can transform it.
            val resource = BitmapResource(buffer, bitmapPool)
            val transformedBitmap = bitmapTransform.transform(context, resource, outWidth, outHeight)
            val bitmap = transformedBitmap.get()
            // The whole transformed bitmap is stretched into bounds, so an output of 100x100 drawn
            // into 200x200 bounds is scaled up twice.
            canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), bounds, paint)
            // Only a resource the transformation newly produced is recycled, which keeps the frame
            // buffer itself out of the pool.
            if (transformedBitmap != resource) {
                transformedBitmap.recycle()
            }
        }
    }

    override fun getIntrinsicWidth(): Int {
        return if (transformedWidth != 0) transformedWidth else super.getIntrinsicWidth()
    }

    override fun getIntrinsicHeight(): Int {
        return if (transformedHeight != 0) transformedHeight else super.getIntrinsicHeight()
    }

    fun transformFirstFrame(context: Context, bitmapTransform: Transformation<Bitmap>, outWidth: Int, outHeight: Int) {
        val bitmapResource = ImageLoader.get(context).bitmapPool

        // Uses super to get the raw GIF size rather than an earlier transformed size.
        val widthInFrames = super.getIntrinsicWidth()
        val heightInFrames = super.getIntrinsicHeight()

        // A blank bitmap is enough here because only the output dimensions are read.
        val firstFrame = Bitmap.createBitmap(widthInFrames, heightInFrames, Bitmap.Config.RGB_565)
        val firstFrameResource = BitmapResource(firstFrame, bitmapResource)
        val transformedBitmapResource = bitmapTransform.transform(context, firstFrameResource, outWidth, outHeight)

        val transformedBitmap = transformedBitmapResource.get()
        transformedHeight = transformedBitmap.height
        transformedWidth = transformedBitmap.width

        // The result is released once its size is recorded.
        transformedBitmapResource.recycle()

        // Installing the renderer as the transform makes every later frame go through
        // bitmapTransform.
        transform = TransformingFrameRenderer(context, bitmapResource, bitmapTransform, outWidth, outHeight)
    }

}
