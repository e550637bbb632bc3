package unnamed

/**
 * Flag for new comments on a file, keyed by file_new_comment.
 */
data object SharingFlagNewComments : ISharingFlag("file_new_comment")
