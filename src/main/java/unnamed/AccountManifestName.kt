package unnamed

/**
 * The account manifest (the V2 account store) under the name most of its readers use; its profile
 * record is AccountRecord.
 */
typealias AccountManifest = AccountManager2
