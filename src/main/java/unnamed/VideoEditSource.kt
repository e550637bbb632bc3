package unnamed

/** An import of the video editor's result, as the import analytics name it. */
object VideoEditSource : NamedItem("video editor")
