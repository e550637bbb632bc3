package unnamed

import com.bumptech.glide.load.Options as o71
import com.bumptech.glide.load.model.ModelLoader as z11
import com.bumptech.glide.load.model.ModelLoaderFactory as D11
import com.bumptech.glide.load.model.MultiModelLoaderFactory as Y21
import com.bumptech.glide.signature.ObjectKey as U51
import java.io.InputStream

internal class StreamModelLoader : z11<IdStream, InputStream> {
    /**
     * Every IdStream is accepted, so b always builds a fetcher for it.
     */
    override fun handles(model: IdStream): Boolean = true

    override fun buildLoadData(
        model: IdStream,
        width: Int,
        height: Int,
        options: o71,
    ): z11.LoadData<InputStream>? {
        return z11.LoadData(U51(model), StreamFetcher(model))
    }

    class Factory : D11<IdStream, InputStream> {
        /**
         * multiFactory is ignored, and each call returns a new loader.
         */
        override fun build(multiFactory: Y21): z11<IdStream, InputStream> {
            return StreamModelLoader()
        }

        override fun teardown() {
            // NO-OP
        }
    }
}
