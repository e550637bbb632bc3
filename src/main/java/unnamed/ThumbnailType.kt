package unnamed

/** The legacy migration's name for a stored file's size variant. */
typealias ThumbnailType = FileKind
