package unnamed

/** The account PIN endpoints (set and verify the PIN on the server) under the name their callers use. */
typealias AccountPinActions = ApiClient
