package com.getkeepsafe.core.android.api.account

import androidx.annotation.Keep
import unnamed.FieldKey

@Keep
data class BackblazeToken(
  @FieldKey("access_key_id") val keyId: String,
  @FieldKey("secret_access_key") val keySecret: String,
  @FieldKey("expire_at") val expireAtSeconds: Long
)
