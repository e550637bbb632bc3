/*
 * Image request that does nothing: every configuration method returns this same instance
 * unchanged, and into leaves the ImageView untouched, so calls can be chained without effect.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.io.File

class NoOpImageRequest : ImageRequest(null, false) {
    override fun withPlaceholder(drawable: Drawable?) = this
    override fun onComplete(action: Runnable?) = this
    override fun withHighQuality() = this
    override fun withCenterCrop() = this
    override fun withFitCenter() = this
    override fun withExifOrientation(exifOrientation: Int) = this
    override fun withThumbnail(thumbnailMedia: File?) = this
    override fun into(target: ImageView) = Unit
}
