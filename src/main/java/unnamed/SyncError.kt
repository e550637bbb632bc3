/*
 * Maps numeric sync error codes to typed errors with readable reasons. fromCode turns null into
 * NoneError, each listed code in the 100s through 400s into KnownSyncError with a fixed reason,
 * and every other value into UnknownSyncError.
 */
package unnamed

sealed class SyncError(val code: Int, val optionalCode: Int? = null, val reason: String) {

  /**
   * optionalCode takes precedence when set; e.g. code 100 with optionalCode 7 resolves to 7.
   */
  val resolvedCode: Int
    get() = optionalCode ?: code

  override fun toString(): String {
    // NoneError prints "None"; every other error prints its resolved code and reason joined by " -
    // ".
    return if (this is NoneError) "None" else "$resolvedCode - $reason"
  }

  companion object ErrorFactory {
    fun fromCode(value: Int?): SyncError {
      // Unlisted values, including 0 and negatives, fall through to UnknownSyncError.
      return when (value) {
        null -> NoneError
        100 -> KnownSyncError(value, "client illegal state")
        101 -> KnownSyncError(value, "client multiple devices")
        102 -> KnownSyncError(value, "client new device")
        103 -> KnownSyncError(value, "client signalled failure")
        104 -> KnownSyncError(value, "client unsupported devices")
        200 -> KnownSyncError(value, "file hash missing")
        201 -> KnownSyncError(value, "file s3 path missing")
        202 -> KnownSyncError(value, "file size overflow")
        203 -> KnownSyncError(value, "file integrity error")
        204 -> KnownSyncError(value, "file chunks missing")
        205 -> KnownSyncError(value, "file chunks size")
        300 -> KnownSyncError(value, "manifest malformed")
        301 -> KnownSyncError(value, "manifest missing hash")
        302 -> KnownSyncError(value, "db missing hash")
        303 -> KnownSyncError(value, "file hash mismatch")
        304 -> KnownSyncError(value, "file metadata missing")
        305 -> KnownSyncError(value, "file size mismatch")
        306 -> KnownSyncError(value, "file size limit reached")
        400 -> KnownSyncError(value, "s3 object not found")
        401 -> KnownSyncError(value, "s3 etag mismatch")
        402 -> KnownSyncError(value, "manifest hash mismatch")
        403 -> KnownSyncError(value, "malformed item")
        404 -> KnownSyncError(value, "manifest updated")
        405 -> KnownSyncError(value, "inconsistent manifest")
        406 -> KnownSyncError(value, "shared files or partners")
        else -> UnknownSyncError(value)
      }
    }
  }
}
