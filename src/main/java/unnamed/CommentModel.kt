package unnamed

/** A comment on a shared file as the viewer shows it: Comment under the name its callers use. */
typealias CommentModel = Comment
