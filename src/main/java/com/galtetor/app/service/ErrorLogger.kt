/*
 * Passes each Throwable it is invoked with to Logger.e, through one shared instance.
 */
package com.galtetor.app.service

import unnamed.Logger

class ErrorLogger private constructor() : Function1<Throwable, Unit> {
  override fun invoke(error: Throwable) {
    Logger.e(error)
  }

  companion object {
    val instance = ErrorLogger()
  }
}
