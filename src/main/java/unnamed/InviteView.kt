/*
 * View contract for an album invite screen: expiry, progress, loading, invite details, sent
 * confirmation, dismissal and closing.
 */
package unnamed

interface InviteView : BaseView2 {
    fun showExpiry(hoursRemaining: Int)
    fun setInProgress(isInProgress: Boolean)
    fun dismissInvite()
    fun showInvite(albumInvite: AlbumInvite)
    fun showLoading()
    fun showInviteSent()
    fun close()
}
