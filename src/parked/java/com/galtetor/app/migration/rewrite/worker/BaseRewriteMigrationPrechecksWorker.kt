/*
 * Adds to the legacy worker base a helper that reports a failed migration precheck as an event.
 */
package com.galtetor.app.migration.rewrite.worker

import android.content.Context
import androidx.work.WorkerParameters
import unnamed.MigrationEvent

abstract class BaseRewriteMigrationPrechecksWorker(
  context: Context,
  workerParams: WorkerParameters
) : BaseRewriteMigrationLegacyWorker(context, workerParams) {

  /**
   * The pair's code and reason go in first; caller properties with the same keys replace them.
   */
  fun reportReason(reason: Pair<Int, String>, properties: Map<String, Any>) {
    store().reportEvent(
      MigrationEvent.PRECHECK_FAILED,
      mapOf("code" to reason.first, "reason" to reason.second) + properties
    )
  }

}
