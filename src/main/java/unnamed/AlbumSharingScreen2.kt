package unnamed

/**
 * Screen state showing the sharing code for one album's invite.
 */
data class PvScreenAlbumSharingCode(val albumId: String, val invite: AlbumInvite) : ScreenState()
