/*
 * Holds a storage key id, secret and expiry read through Gson from snake_case JSON keys, and kept
 * intact by @Keep.
 */
package com.getkeepsafe.core.android.api.account

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BackblazeToken(
  @SerializedName("access_key_id") val keyId: String,
  @SerializedName("secret_access_key") val keySecret: String,
  @SerializedName("expire_at") val expireAtSeconds: Long
)
