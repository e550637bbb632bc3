/*
 * Login reply fields under their raw snake_case names, with the retention experiment exposed
 * through RetentionExperimentSource.
 */
package com.getkeepsafe.core.android.api.account

import unnamed.RetentionExperimentSource

data class LoginResponse(
  val lock_type: Int,
  val token: String,
  val tracking_id: String,
  val couchbase_id: String,
  val vault: String?,
  val vaults: List<String>?,
  val first_time: Boolean,
  val args: Map<String, Any>?,
  override val retention_experiment: Int?,
  val rewrite_status: Int?
) : RetentionExperimentSource {
  fun isValidRewriteStatus(): Boolean {
    // A null rewrite_status counts as -1, so null and negative values are invalid, while 0 is
    // valid.
    return (this.rewrite_status ?: -1) >= 0
  }
}
