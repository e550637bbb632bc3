/*
 * Singleton SyncError with code 0 and a fixed default reason.
 */
package unnamed

object NoneError : SyncError(0, reason = "default server migration error")
