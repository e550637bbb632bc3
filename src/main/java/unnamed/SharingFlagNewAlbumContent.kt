package unnamed

/** Sharing flag for new content in an album. */
data object SharingFlagNewAlbumContent : KeyHolder("album_new_content")
