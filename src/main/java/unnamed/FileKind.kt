package unnamed

/** A stored file's size variant: the original, or one of the mipmaps made from it. */
enum class FileKind {
    ORIGINAL,
    PREVIEW,
    THUMBNAIL,
}
