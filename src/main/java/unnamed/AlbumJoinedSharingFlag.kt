package unnamed

/** Sharing flag for a shared album the user has newly joined. */
data object AlbumJoinedSharingFlag : KeyHolder("album_joined")
