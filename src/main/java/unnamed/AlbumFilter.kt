package unnamed

/** Which albums an album picker offers: all, or only those that may be shared. */
enum class AlbumFilter {
    NONE,
    SHARING_ELIGIBLE
}
