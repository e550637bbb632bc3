package unnamed

/**
 * A singleton ScreenState with no data; data object supplies equals, hashCode and toString.
 */
data object AlbumSharingOverQuota : ScreenState()
