/*
 * Glide model loader that turns any IdStream into an InputStream load. The Factory builds a new
 * loader on each build call. Each load uses the model itself, wrapped in ObjectKey, as its key, so
 * models that are equal by equals and hashCode share cached data.
 */
package unnamed

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.io.InputStream

internal class StreamModelLoader : ModelLoader<IdStream, InputStream> {
    /**
     * Every IdStream is accepted, so buildLoadData always builds a fetcher for it.
     */
    override fun handles(model: IdStream): Boolean = true

    override fun buildLoadData(
        model: IdStream,
        width: Int,
        height: Int,
        options: Options,
    ): ModelLoader.LoadData<InputStream>? {
        // Width, height and options are not passed on; the fetcher receives only the model.
        return ModelLoader.LoadData(ObjectKey(model), StreamFetcher(model))
    }

    class Factory : ModelLoaderFactory<IdStream, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<IdStream, InputStream> {
            return StreamModelLoader()
        }

        override fun teardown() {
            // NO-OP
        }
    }
}
