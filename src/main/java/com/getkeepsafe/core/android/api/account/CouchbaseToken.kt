package com.getkeepsafe.core.android.api.account

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as FieldKey

/**
 * Both fields default to the empty string, so no-argument construction works.
 */
@Keep
data class CouchbaseToken(
  @FieldKey("token") val token: String = "",
  @FieldKey("couchbase_id") val couchbaseId: String = ""
)
