package unnamed

/**
 * Screen state showing the sharing code for one album's invite.
 */
data class PvScreenAlbumSharingCode(val albumId: String, val invite: AlbumInvite) : ScreenState()

/** The invite's sharing code screen under the name the sharing presenters navigate to. */
typealias AlbumSharingScreen2 = PvScreenAlbumSharingCode
