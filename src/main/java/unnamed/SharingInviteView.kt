package unnamed

/** A screen that opens a shared-album invite link. */
interface SharingInviteView {
    fun currentInviteCode(): String?
    fun openSharedAlbum(sharedAlbumKey: String?, sharedAlbumName: String?)
    fun showError(e: Throwable)
    fun showLoading()
}
