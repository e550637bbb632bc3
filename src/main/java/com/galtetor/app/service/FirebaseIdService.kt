/*
 * Handles a refreshed Firebase messaging token: when AccountAccess reports an account, it loads
 * the manifest on the io scheduler, and TokenSaver stores the token there.
 */
package com.galtetor.app.service

import com.google.firebase.messaging.FirebaseMessagingService
import com.galtetor.app.App

import io.reactivex.rxkotlin.subscribeBy

import unnamed.AccountAccess
import unnamed.AppSchedulers
import unnamed.ErrorLogger
import unnamed.Logger

class FirebaseIdService : FirebaseMessagingService() {
  override fun onNewToken(token: String) {
    // An empty token is dropped before any logging or storage.
    if (token.isEmpty()) return
    if (Logger.treeCount() > 0) Logger.d(null, "Firebase token refreshed to $token")
    if (AccountAccess.isAvailable(this)) {
      App.core.accountManifests.manifestV2Single().subscribeOn(AppSchedulers.io()).subscribeBy({ ErrorLogger.log(it, "Failed to store the FCM token") }, TokenSaver(token))
    }
  }
}
