package unnamed

/** The kind of a media file (MediaFile.type). */
typealias MediaFileType = MediaType3
