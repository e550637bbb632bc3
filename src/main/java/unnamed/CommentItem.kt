package unnamed

/** The same type as [Identifiable]: an entry of a comments list. */
typealias CommentItem = Identifiable
