package unnamed

/** The rewrite's media store as its users name it: albums, media files and their sync marks. */
typealias MediaRepository = AlbumRepository4
