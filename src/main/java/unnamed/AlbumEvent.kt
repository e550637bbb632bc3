package unnamed

/** The album flags: keys of the per-album marks that the flag stores keep and clear. */
object AlbumEvent {
    /** The prefix of every album flag's key, so clearing it clears them all. */
    @JvmField val DEFAULT: KeyHolder = object : KeyHolder("album") {}
    /** Set while a file's comments are open, so replies to them notify no one. */
    @JvmField val COMMENTS: KeyHolder = object : KeyHolder("album_comments_open") {}
    /** Files were moved into the album. */
    @JvmField val FILES_MOVED: KeyHolder = object : KeyHolder("album_files_moved") {}
}
