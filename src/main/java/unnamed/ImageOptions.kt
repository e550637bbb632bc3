package unnamed

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/** The image loader's request options and disk-cache strategies the app uses. */
object ImageOptions {

    /** Decoded without alpha to halve the memory of the large photos of the grid and the viewer. */
    @JvmField val STANDARD: RequestOptions = RequestOptions().format(DecodeFormat.PREFER_RGB_565)

    @JvmField val HIGH_QUALITY: RequestOptions = RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)

    @JvmField val DEFAULT: RequestOptions = RequestOptions()

    /** Thumbnails are kept decoded and downsized in the disk cache, so they can be read back from it alone. */
    @JvmField val thumbnailOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)

    /** App icons are drawables from the package manager, which the disk cache can't hold. */
    @JvmField val appIconOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)

    @JvmField val MIPMAP_STRATEGY: DiskCacheStrategy = DiskCacheStrategy.RESOURCE

    /** A local file is read again rather than copied into the cache. */
    @JvmField val CACHE_STRATEGY: DiskCacheStrategy = DiskCacheStrategy.NONE
}
