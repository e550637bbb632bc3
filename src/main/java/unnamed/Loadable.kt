package unnamed

/**
 * A fullscreen ad: load fetches it, show displays it once loaded, dispose releases it.
 */
interface Loadable {

    fun load()
    fun show()
    fun dispose()
}

/** The rewrite screens name a fullscreen ad NativeAd or NativeAdLoader. */
typealias NativeAd = Loadable

typealias NativeAdLoader = Loadable
