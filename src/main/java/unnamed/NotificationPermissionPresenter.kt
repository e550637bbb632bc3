package unnamed

import android.app.Activity
import android.content.SharedPreferences
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.Permission

/**
 * Base presenter that handles notification permissions.
 */
abstract class NotificationPermissionPresenter(protected val activity: Activity, val source: String) : SharedVaultPresenter() {
  // Keeps the submitted text while the notification permission is requested
  private var pendingText = ""
  /**
   * Set while the user is away in the system settings or the permission prompt; onResume resubmits
   * the pending text once.
   */
  private var awaitingSettingsReturn = false

  private val preferences by createSynchronizedLazy { activity.sharedPreferences() }

  abstract fun onInputSubmitted(input: String)

  // Submits the pending text, if any
  fun submitPendingInput() {
    maybePendingActionText?.let { onInputSubmitted(it) }
  }

  override fun onResume() {
    // Resume any cases waiting on pop out notification settings
    if (awaitingSettingsReturn) {
      awaitingSettingsReturn = false
      maybePendingActionText?.let { onInputSubmitted(it) }
    }
  }

  override fun applyText(text: CharSequence?) {
    if (text == null) {
      return
    }

    text.toString().takeIf { !it.isBlank() }?.let { input ->
      // Preserve pending text while the notification permission is requested
      pendingText = input
      // On API 33+ without the permission, the text is only stored; it is submitted later through
      // submitPendingInput() or onResume().
      if (isTiramisu() && !activity.hasPermission(postNotificationsPermission)) {
        Logger2.log("Requesting for notification permission")
        view?.hideProgress()
      } else {
        onInputSubmitted(pendingText)
      }
    }
  }

  @RequiresApi(33)
  fun requestNotificationPermission() {
    // Below API 33 no runtime permission exists, so this counts as granted.
    if (!isTiramisu() || activity.hasPermission(postNotificationsPermission)) {
      onPermissionGranted()
    } else if (isDontAskAgain) {
      Logger2.log("Routing app to settings")
      trackEvent(AnalyticsEvents.notificationPermissionSettings)
      view?.showLoading()
      awaitingSettingsReturn = true
    } else {
      Logger2.log("Requesting notification permission")
      trackEvent(AnalyticsEvents.notificationPermissionView)
      view?.onCancel()
      awaitingSettingsReturn = true
    }
  }

  @RequiresApi(33)
  fun onPermissionResult(result: Permission) {
    Logger2.log("On notification permission result, granted: ${result.granted}")
    if (result.granted) {
      trackEvent(AnalyticsEvents.notificationPermissionAccept)
      onPermissionGranted()
    } else {
      trackEvent(AnalyticsEvents.notificationPermissionDecline)
      // If checking rationale is false, that means the user has tapped "Don't ask me again" or denied twice in
      // a row, in which case we mark the app to not ask again in the future.
      if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, postNotificationsPermission)) {
        markDontAskAgain()
      }
    }
  }

  /**
   * Clears the "don't ask again" flag so a later revocation shows the system dialog again.
   */
  protected fun onPermissionGranted() {
    Logger2.log("Notification permission granted")
    preferences.edit().apply {
      putBoolean(PREF_NOTIFICATION_PERMISSION, false)
      apply()
    }
  }

  @RequiresApi(33)
  private val postNotificationsPermission = "android.permission.POST_NOTIFICATIONS"
  /**
   * Defaults to false, so the first request always takes the dialog branch.
   */
  private val isDontAskAgain get() = preferences.getBoolean(PREF_NOTIFICATION_PERMISSION, false)

  private val maybePendingActionText: String?
    get() = pendingText.takeIf { !it.isBlank() }

  private fun markDontAskAgain() {
    preferences.edit().apply {
      putBoolean(PREF_NOTIFICATION_PERMISSION, true)
      apply()
    }
  }

  /**
   * Every event carries the source this presenter was created with.
   */
  private fun trackEvent(event: AnalyticsEvent) = analytics.dispatchEvent(event, mapOf("source" to source))

  companion object {
    private const val PREF_NOTIFICATION_PERMISSION = "dont-ask-for-notification-permission"
  }
}
