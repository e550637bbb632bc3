package unnamed

/** The account record store under the name its key and account callers use. */
typealias AccountManager = AccountManager2
