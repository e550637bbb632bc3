package com.galtetor.app.service

import unnamed.hn8

class ErrorLogger private constructor() : Function1<Throwable, Unit> {
  override fun invoke(error: Throwable) {
    hn8.e(error)
  }

  companion object {
    /**
     * One shared instance, since the private constructor prevents creating others.
     */
    val instance = ErrorLogger()
  }
}
