/*
 * Holds a file count with its possible and actual used space.
 */
package unnamed

data class FilesStats(val count: Int,
                      val spaceUsedPossible: Long,
                      val spaceUsedActual: Long)
