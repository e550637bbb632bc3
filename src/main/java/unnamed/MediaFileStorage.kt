package unnamed

/** The media file cache as the download and thumbnail code names it. */
typealias MediaFileStorage = MediaFileCache
