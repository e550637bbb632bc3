package unnamed

/** Sharing flag for new comments on a file of an album. */
data object SharingFlagNewComments : KeyHolder("file_new_comments")
