/*
 * Runs one migration step only when the shared migration controller says it may, then turns
 * repeated retries into a reported failure. performWork fails at once when file sync is off, or
 * when the client or server state is UNKNOWN. It then runs the subclass's runMigration, where any
 * exception becomes a retry. On the third attempt a retry is reported through reportFailure and
 * ends as failure. All logging goes through the controller, prefixed with a short tag taken from
 * the work ID.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.WorkerParameters
import com.galtetor.app.App
import com.galtetor.core.worker.BaseWorker
import java.io.IOException
import com.galtetor.app.migration.rewrite.MigrationRewriter
import unnamed.MigrationErrors
import unnamed.MigrationState
import unnamed.SyncError
import unnamed.SyncState2

abstract class BaseRewriteMigrationLegacyWorker(context: Context, workerParams: WorkerParameters) : BaseWorker(context, workerParams) {
  /**
   * The controller is read from App.session on first use, so the session must exist before
   * performWork or any logging runs.
   */
  private val clientStateLazy = lazy { App.session.rewriteMigrationController }
  val clientState: MigrationRewriter by clientStateLazy

  /**
   * Joins the first and last four characters of the work ID's string form, so an ID that starts
   * with "1a2b" and ends with "7d6c" gives the tag "1a2b7d6c".
   */
  private val workerIdSuffixLazy = lazy {
    "${id.toString().take(4)}${id.toString().takeLast(4)}"
  }

  val workerIdSuffix: String by workerIdSuffixLazy

  /**
   * Not open, so every subclass gets false and the UNKNOWN-state checks below always apply.
   */
  fun isTestingMode(): Boolean = false

  @Throws(IOException::class)
  abstract fun runMigration(isTesting: Boolean): Result

  override fun performWork(): Result {
    // Scoped Storage migration is required before this worker can run
    if (!clientState.isFileSyncEnabled) {
      logMessage("Client not migrated for Scoped Storage. State = ${clientState.rewriteProgress}")
      return Result.failure()
    }

    val isTesting = isTestingMode()

    if (!isTesting && clientState.clientState == MigrationState.UNKNOWN) {
      logMessage("Unknown client migration status: ${clientState.clientState}")
      return Result.failure()
    }

    if (!isTesting && clientState.serverState == SyncState2.UNKNOWN) {
      logMessage("Unknown server migration status: ${clientState.serverState}")
      return Result.failure()
    }

    var exception: Exception? = null
    // The exception is kept so that reportFailure can include it if this retry turns out to be the
    // last one allowed.
    val result = try {
      runMigration(isTesting)
    } catch (err: Exception) {
      exception = err
      Result.retry()
    }

    // runAttemptCount starts at 0, so a retry on the third attempt (count 2) becomes a failure. A
    // stopped worker keeps its retry.
    return if (result is Result.Retry && !isStopped && runAttemptCount + 1 >= 3) {
      reportFailure(
          MigrationErrors.retryLimit,
          "${javaClass.simpleName} worker was retried too many times",
          exception,
          mapOf("run attempt count" to runAttemptCount + 1)
      )
    } else {
      result
    }
  }

  fun log(message: String) = logMessage(message)

  fun logMessage(message: String, addOrphanedMessage: Boolean = true) {
    clientState.log("$workerIdSuffix -> $message", addOrphanedMessage)
  }

  /**
   * Logs the error only when one is given, always reports the client error, and always returns
   * failure, so callers can return its result directly.
   */
  fun reportFailure(
      clientError: Pair<Int, String>,
      message: String,
      error: Throwable? = null,
      properties: Map<String, Any> = mapOf()
  ): Result {
    if (error != null) {
      clientState.logError("Error while executing worker ${javaClass.simpleName}", error)
    }

    clientState.reportClientError(
        clientError,
        message,
        error,
        properties
    )

    return Result.failure()
  }
}
