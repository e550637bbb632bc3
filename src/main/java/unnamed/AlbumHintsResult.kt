/*
 * Pairs an optional album hint with a break-in alert count.
 */
package unnamed

data class AlbumHintsResult(
    val hint: AlbumHint?,
    val breakInAlertCount: Int
)
