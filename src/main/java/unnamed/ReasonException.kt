/*
 * Carries an integer value and a reason string as a SyncError.
 */
package unnamed

class ReasonException(value: Int, reason: String) : SyncError(value, reason = reason)
