package unnamed

/** Sharing flag for a file of a shared album that has comments the user has not read. */
data object NewCommentsSharingFlag : KeyHolder("file_new_comments")
