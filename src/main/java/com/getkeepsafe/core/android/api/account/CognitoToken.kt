/*
 * Identity and token pair mapped to JSON by Gson; each defaults to an empty string.
 */
package com.getkeepsafe.core.android.api.account

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CognitoToken(
    @SerializedName("identity")
    val identity: String = "",
    @SerializedName("token")
    val token: String = ""
)
