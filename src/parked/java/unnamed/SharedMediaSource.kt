/*
 * Marker subtype of MediaSource that adds no members of its own.
 */
package unnamed

interface SharedMediaSource : MediaSource {

}
