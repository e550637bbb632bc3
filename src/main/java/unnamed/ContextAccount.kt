package unnamed

/** The account manager as the record clean-up helpers name their receiver. */
typealias ContextAccount = AccountManager2
