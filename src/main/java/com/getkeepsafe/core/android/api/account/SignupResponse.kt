/*
 * Signup reply fields; rewrite is the only mutable field and defaults to true.
 */
package com.getkeepsafe.core.android.api.account

import unnamed.RetentionExperimentSource

data class SignupResponse(
  val token: String,
  val tracking_id: String,
  val couchbase_id: String,
  val vaults: List<String>?,
  val vault: String?,
  override val retention_experiment: Int?,
  var rewrite: Boolean = true
) : RetentionExperimentSource
