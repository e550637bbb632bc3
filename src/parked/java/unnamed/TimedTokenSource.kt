/*
 * A frame source that also supplies a string token, given a timeout value.
 */
package unnamed

interface TimedTokenSource : FrameSource {
    fun token(timeout: Long): String
}
