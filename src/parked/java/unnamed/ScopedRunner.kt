/*
 * Declares two member extensions that run suspend blocks producing R.
 */
package unnamed

interface ScopedRunner<R> {
    fun <Q> TypeMarkerHolder<out Q>.collectInto(block: suspend (Q) -> R)

    fun BrowserSupportView.launchBlock(block: suspend () -> R)
}
