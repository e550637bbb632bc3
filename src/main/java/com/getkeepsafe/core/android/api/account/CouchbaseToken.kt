package com.getkeepsafe.core.android.api.account

import androidx.annotation.Keep
import unnamed.FieldKey

/**
 * Both fields default to the empty string, so no-argument construction works.
 */
@Keep
data class CouchbaseToken(
  @FieldKey("token") val token: String = "",
  @FieldKey("couchbase_id") val couchbaseId: String = ""
)
