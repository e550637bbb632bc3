package unnamed

import java.io.InputStream

internal class StreamModelLoader : z11<IdStream, InputStream> {
    /**
     * Every IdStream is accepted, so b always builds a fetcher for it.
     */
    override fun a(model: IdStream): Boolean = true

    override fun b(
        model: IdStream,
        width: Int,
        height: Int,
        options: o71,
    ): z11.a<InputStream>? {
        return z11.a(U51(model), StreamFetcher(model))
    }

    class Factory : D11<IdStream, InputStream> {
        /**
         * multiFactory is ignored, and each call returns a new loader.
         */
        override fun c(multiFactory: Y21): z11<IdStream, InputStream> {
            return StreamModelLoader()
        }

        override fun b() {
            // NO-OP
        }
    }
}
