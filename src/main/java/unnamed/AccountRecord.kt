package unnamed

/** The account record (type 1, id "001") of the account manifest: AccountManifest under the name its callers use. */
typealias AccountRecord = AccountManifest
