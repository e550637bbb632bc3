/*
 * Lets Glide stream Mipmap models whose media type is thumbnail or preview, while MipmapFetcher
 * does the actual reading. Glide builds the loader through the nested factory.
 */
package unnamed

import android.content.Context
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream

class ThumbnailStreamLoader
constructor(private val context: Context) : ModelLoader<Mipmap, InputStream> {
    // The requested width, height and options are not used; the fetcher gets only the context and
    // model.
    override fun buildLoadData(model: Mipmap, width: Int, height: Int, options: Options):
            ModelLoader.LoadData<InputStream> = ModelLoader.LoadData(
            ObjectKey(model),
            MipmapFetcher(context, model)
    )

    // Returning false for other media types leaves them to other registered loaders.
    override fun handles(model: Mipmap): Boolean = when (model.mipmapMediaType) {
        MediaType.THUMBNAIL, MediaType.PREVIEW -> true
        else -> false
    }

    class Factory(private val context: Context) : ModelLoaderFactory<Mipmap, InputStream> {
        override fun build(unused: MultiModelLoaderFactory): ModelLoader<Mipmap, InputStream> =
                ThumbnailStreamLoader(context)

        /**
         * Nothing to release, since the factory holds only a context.
         */
        override fun teardown() {}
    }
}
