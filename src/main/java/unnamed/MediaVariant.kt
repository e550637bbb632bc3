package unnamed

/** The resolution of a blob's file (original, preview, thumbnail): the same enum as [FileKind]. */
typealias MediaVariant = FileKind
