package unnamed

/** The import picker's row shown when the device holds no albums. */
object EmptyAlbumsState
