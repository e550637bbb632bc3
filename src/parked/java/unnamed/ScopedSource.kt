/*
 * Declares a SharedMediaSource that also exposes a root SharedMediaSource.
 */
package unnamed

interface ScopedSource : SharedMediaSource {
    val root: SharedMediaSource
}
