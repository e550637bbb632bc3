package unnamed

import android.view.View

/**
 * Pairs a view with load and dispose hooks.
 */
interface ManagedView {
    fun load()
    fun dispose()
    val view: View
}

/** The rewrite screens name a banner ad BannerAd. */
typealias BannerAd = ManagedView
