/*
 * Pairs whether space saving is on with the number of bytes it has saved.
 */
package unnamed

data class SpaceSaverStatus(val enabled: Boolean, val bytesSaved: Long)
