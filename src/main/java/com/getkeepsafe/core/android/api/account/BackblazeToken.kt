package com.getkeepsafe.core.android.api.account

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as FieldKey

@Keep
data class BackblazeToken(
  @FieldKey("access_key_id") val keyId: String,
  @FieldKey("secret_access_key") val keySecret: String,
  @FieldKey("expire_at") val expireAtSeconds: Long
)
