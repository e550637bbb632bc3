package unnamed

/** The sharing settings of a shared album; [owner] tells whether this account owns it. */
data class AlbumSharingScreen(val albumId: String, val owner: Boolean) : ScreenState()
