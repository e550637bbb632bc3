/*
 * Three shared Bracketed sentinel values labeled NULL, UNINITIALIZED and DONE.
 */
package unnamed

object Markers {
    val NULL_MARKER = Bracketed("NULL")
    val UNINITIALIZED_MARKER = Bracketed("UNINITIALIZED")
    val DONE_MARKER = Bracketed("DONE")
}
