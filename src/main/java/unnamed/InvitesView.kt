/*
 * Declares the screen operations for album invites: listing, confirming, details, per-invite
 * loading and closing.
 */
package unnamed

interface InvitesView : BaseView3 {
    fun close()
    fun showInvites(invites: List<AlbumInvite>)
    fun showConfirmation(invite: AlbumInvite, onConfirm: () -> Unit)
    fun showInviteDetails(invite: AlbumInvite)
    fun setInviteLoading(invite: AlbumInvite, isLoading: Boolean)
    fun hideLoading()
}
