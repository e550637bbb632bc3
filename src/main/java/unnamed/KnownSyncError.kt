package unnamed

/** A server migration error whose code the app knows, with its reason. */
class KnownSyncError(code: Int, reason: String) : SyncError(code, reason = reason)
