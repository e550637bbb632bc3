package com.getkeepsafe.core.android.api.account

import androidx.annotation.Keep
import unnamed.JsonName

/**
 * Missing JSON keys leave both fields as empty strings.
 */
@Keep
data class CognitoToken(
    @JsonName("identity")
    val identity: String = "",
    @JsonName("token")
    val token: String = ""
)
