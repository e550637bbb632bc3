/*
 * Thrown for an unusable signup response; the message embeds the response's text form, or null.
 */
package com.getkeepsafe.core.android.api

import com.getkeepsafe.core.android.api.account.SignupResponse

class SignupResponseException(signupResponse: SignupResponse?) :
    IllegalStateException("Signup response is not correct: $signupResponse")
