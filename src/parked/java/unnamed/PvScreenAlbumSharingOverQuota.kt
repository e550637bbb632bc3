package unnamed

data object PvScreenAlbumSharingOverQuota : ScreenState()
