package unnamed

/** The move-to-album screen: PvScreenMoveToAlbum under the name its navigators use. */
typealias MoveToAlbumScreen = PvScreenMoveToAlbum
