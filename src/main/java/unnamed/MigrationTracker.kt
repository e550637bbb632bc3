/*
 * Keeps migration counters in memory and mirrors them in a shared preferences file. The init block
 * loads the saved values, falling back to zero. Every increment or progress update rewrites all
 * five values with apply, so counts carry over to a new instance. reset zeroes both the fields and
 * the stored values.
 */
package unnamed

import android.content.Context

class MigrationTracker(private val context: Context) {

  companion object {
    private const val FILE_SUCCESS_COUNT = "file_success_count"
    private const val BLOB_SUCCESS_COUNT = "blob_success_count"
    private const val FAILED_COUNT = "failed_count"
    private const val MIGRATED_BYTES = "migrated_bytes"
    private const val MIGRATED_PROGRESS = "migration_progress"

    private const val FILENAME = "scoped-storage-migration"
  }

  var fileSuccessCount: Int = 0
    private set
  var blobSuccessCount: Int = 0
    private set
  var failedCount: Int = 0
    private set
  var migratedBytes: Long = 0
    private set
  var migrationProgress: Int = 0
    private set

  fun reset() {
    fileSuccessCount = 0
    blobSuccessCount = 0
    failedCount = 0
    migratedBytes = 0
    migrationProgress = 0
    context.sharedPreferences(FILENAME).edit().apply {
      putInt(FILE_SUCCESS_COUNT, fileSuccessCount)
      putInt(BLOB_SUCCESS_COUNT, blobSuccessCount)
      putInt(FAILED_COUNT, failedCount)
      putLong(MIGRATED_BYTES, migratedBytes)
      putInt(MIGRATED_PROGRESS, migrationProgress)
      apply()
    }
  }

  fun incrementFailedCount() {
    failedCount++
    save()
  }

  fun incrementBlobSuccessCount() {
    blobSuccessCount++
    save()
  }

  fun recordFileSuccess(bytesMigrated: Long) {
    fileSuccessCount++
    migratedBytes += bytesMigrated
    save()
  }

  /**
   * Kotlin runs initializers in declaration order, so this block runs after the zero defaults
   * above. If it were placed above the property declarations, those defaults would overwrite the
   * loaded values.
   */
  init {
    with(context.sharedPreferences(FILENAME)) {
      fileSuccessCount = getInt(FILE_SUCCESS_COUNT, fileSuccessCount)
      blobSuccessCount = getInt(BLOB_SUCCESS_COUNT, blobSuccessCount)
      failedCount = getInt(FAILED_COUNT, failedCount)
      migratedBytes = getLong(MIGRATED_BYTES, migratedBytes)
      migrationProgress = getInt(MIGRATED_PROGRESS, migrationProgress)
    }
  }

  /**
   * Writes all five keys each time, not only the changed one, so the file matches the in-memory
   * state after every call.
   */
  private fun save() {
    context.sharedPreferences(FILENAME).edit().apply {
      putInt(FILE_SUCCESS_COUNT, fileSuccessCount)
      putInt(BLOB_SUCCESS_COUNT, blobSuccessCount)
      putInt(FAILED_COUNT, failedCount)
      putLong(MIGRATED_BYTES, migratedBytes)
      putInt(MIGRATED_PROGRESS, migrationProgress)
      apply()
    }
  }

  fun setMigrationProgress(progress: Int) {
    migrationProgress = progress
    save()
  }
}
