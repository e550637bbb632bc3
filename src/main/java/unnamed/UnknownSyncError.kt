/*
 * SyncError with code -1 whose message embeds the raw value.
 */
package unnamed

class UnknownSyncError(rawValue: Int) : SyncError(-1, rawValue, "unknown server error ($rawValue)")
