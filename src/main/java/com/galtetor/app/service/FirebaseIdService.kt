package com.galtetor.app.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.galtetor.app.App

import io.reactivex.rxkotlin.subscribeBy

import unnamed.AccountAccess
import unnamed.Pools
import unnamed.Logger

class FirebaseIdService : FirebaseMessagingService() {
  override fun onNewToken(token: String) {
    if (token.isEmpty()) return
    if (Logger.treeCount() > 0) Logger.d(null, "Firebase token refreshed to $token")
    if (AccountAccess.isAvailable(this)) {
      // Loads off the main thread; if loading fails the error is only logged and the token is not
      // stored.
      App.core.accountManifest.load().subscribeOn(Pools.io()).subscribeBy(ErrorLogger.instance, TokenSaver(token))
    }
  }
}
