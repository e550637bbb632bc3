package unnamed

/** The same type as [MediaType]: the kind of a media file. */
typealias MediaFileType = MediaType
