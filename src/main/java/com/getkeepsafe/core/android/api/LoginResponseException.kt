/*
 * Thrown for an unusable login response; the message embeds the response's text form, or null.
 */
package com.getkeepsafe.core.android.api

import com.getkeepsafe.core.android.api.account.LoginResponse

class LoginResponseException(loginResponse: LoginResponse?) :
    IllegalStateException("Login response is not correct: $loginResponse")
