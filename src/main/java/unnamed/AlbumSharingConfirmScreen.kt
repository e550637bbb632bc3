/*
 * Immutable screen state holding source and album id, with custom toString.
 */
package unnamed

internal data class AlbumSharingConfirmScreen(val from: String, val albumId: String): ScreenState() {
    override fun toString(): String = "PvScreenAlbumSharingConfirm(from=$from, albumId=$albumId)"
}
