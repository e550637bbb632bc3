/*
 * Media source that reports its validity and an optional parent source.
 */
package unnamed

interface ParentNode : SharedMediaSource {
	fun isValid() : Boolean
	fun getParent(): SharedMediaSource?
}
