/*
 * Gson-mapped token and couchbase id, both defaulting to empty strings when built through the
 * constructor.
 */
package com.getkeepsafe.core.android.api.account

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CouchbaseToken(
  @SerializedName("token") val token: String = "",
  @SerializedName("couchbase_id") val couchbaseId: String = ""
)
