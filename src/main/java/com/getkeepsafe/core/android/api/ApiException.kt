/*
 * Runtime exception that carries a status code and builds its message with the code first.
 */
package com.getkeepsafe.core.android.api

class ApiException(val statusCode: Int, message: String?) :
  RuntimeException(format(statusCode, message)) {

  companion object {
    /**
     * A null message gives just the code, e.g. "404".
     */
    private fun format(statusCode: Int, message: String?): String =
      if (message == null) "$statusCode" else "$statusCode $message"
  }

  val isServerError: Boolean
    get() = statusCode >= 500
}
