/*
 * Lets a Bitmap transformation run on TransformedGifDrawable resources in Glide by passing it,
 * with the target size, to the drawable's transformFirstFrame.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import java.security.MessageDigest
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource

class GifBitmapTransformation(private val bitmapTransform: Transformation<Bitmap>) : Transformation<TransformedGifDrawable> {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The cache key comes only from the wrapped transformation, so wrappers of equal
        // transformations share cached results.
        bitmapTransform.updateDiskCacheKey(messageDigest)
    }

    override fun transform(context: Context, gifDrawableResource: Resource<TransformedGifDrawable>, outWidth: Int, outHeight: Int): Resource<TransformedGifDrawable> {
        val gifDrawable = gifDrawableResource.get()
        gifDrawable.transformFirstFrame(context, bitmapTransform, outWidth, outHeight)
        return gifDrawableResource
    }
}
