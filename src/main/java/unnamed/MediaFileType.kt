package unnamed

/** The same type as [MediaType3]: the kind of a media file. */
typealias MediaFileType = MediaType3
