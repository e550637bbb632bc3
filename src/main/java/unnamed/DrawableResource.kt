package unnamed

import com.bumptech.glide.load.engine.Resource

/**
 * Reports a size of 0; recycling recycles the wrapped drawable.
 */
class DrawableResource(private val drawable: TransformedGifDrawable): Resource<TransformedGifDrawable> {

    override fun getResourceClass() = TransformedGifDrawable::class.java

    override fun get() = drawable

    override fun getSize() = 0

    override fun recycle() {
        drawable.recycle()
    }

}
