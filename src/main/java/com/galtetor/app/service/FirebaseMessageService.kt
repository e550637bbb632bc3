/*
 * Handles Firebase Cloud Messaging callbacks for incoming push messages and token refreshes.
 * Uninstall-tracking messages are dropped at once. Every other message is routed by its "type"
 * value to the notification helper, with album, file and chat ids taken straight from the data
 * map. A new token goes to AppsFlyer and, when an account is signed in, is written asynchronously
 * into both the V3 and V2 account manifests on a background scheduler.
 */
package com.galtetor.app.service

import android.annotation.SuppressLint
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.galtetor.app.App
import io.reactivex.rxkotlin.subscribeBy
import unnamed.AppSchedulers
import unnamed.ErrorLogger

class FirebaseMessageService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // The check comes before any data is read, so these messages reach neither the
        // notification helper nor the debug log.
        if (message.data.containsKey("af-uinstall-tracking")) {
            // AppsFlyer uninstall-tracking message
            return
        }

        val notificationHelper = App.settings.notificationHelper
        // Each id is null when its key is absent and is passed on unchecked; type 3 uses only the
        // album id.
        val albumId = message.data["album_id"]
        val fileId = message.data["file_id"]
        val chatId = message.data["chat_id"]

        // A missing type, or any value other than 2 to 6, shows nothing but still reaches the
        // debug log below.
        when (message.data["type"]) {
            "2" -> notificationHelper.showNewFileNotification(albumId, fileId)
            "3" -> notificationHelper.showNewMemberNotification(albumId)
            "4" -> notificationHelper.showNewCommentNotification(albumId, fileId, chatId)
            "5" -> notificationHelper.showCommentReplyNotification(albumId, fileId, chatId)
            "6" -> notificationHelper.showFavoritedNotification(albumId, fileId)
        }
        ErrorLogger.debug(
            "FCM notification received message from ${message.from}, data=${message.data}, " +
                "body=${message.notification?.body}"
        )
    }

    /**
     * The Disposables returned by both subscribeBy calls are not kept, which is what the lint
     * suppression covers.
     */
    @SuppressLint("CheckResult")
    override fun onNewToken(token: String) {
        // An empty token updates neither AppsFlyer nor the manifests.
        if (token.isEmpty()) {
            return
        }
        ErrorLogger.debug("FCM token refreshed")

        // Catching Throwable keeps an AppsFlyer failure from stopping the manifest updates below.
        try {
            val conversionListener = AppsFlyerLib.getInstance()
            conversionListener.updateServerUninstallToken(applicationContext, token)
            ErrorLogger.debug("Set uninstall FCM token for AppsFlyer")
        } catch (_: Throwable) {
            // AppsFlyer failures are ignored
        }
        // When signed out, the token goes only to AppsFlyer.
        if (App.accountStore.accountState().isSignedIn()) {
            // The two manifest updates are separate subscriptions; neither waits for the other,
            // and a failure in one does not stop the other. In each, the first lambda handles
            // errors and the second receives the manifest.
            App.accountStore.accountManifests.manifestV3Single().subscribeOn(AppSchedulers.background()).subscribeBy(
                {
                    ErrorLogger.log(it, "Failed to update V3 manifest with FCM token")
                },
                {
                    it.getOrCreateAccount().fcmToken = token
                }
            )
            App.accountStore.accountManifests.manifestV2Single().subscribeOn(AppSchedulers.background()).subscribeBy(
                {
                    ErrorLogger.log(it, "Failed to update V2 manifest with FCM token")
                },
                {
                    it.getOwnAccountRecord().fcmToken = token
                }
            )
        }
    }
}
