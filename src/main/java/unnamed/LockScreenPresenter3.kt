/*
 * Binds the lock screen settings screen to LockPreferences: attachView copies the stored values
 * into the view, and each toggle handler compares the incoming switch state with the stored flag
 * before acting. Turning a feature on may first pass through requirePremium and, for fingerprint,
 * a biometric availability check and authentication. On any refusal the view's switch is reset to
 * unchecked, so the UI matches the stored value. The face-down handler writes action, intent and
 * label together, restarts the sensor's listening and refreshes the summary.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.extensions.normalizedUrl

class LockScreenPresenter3(private val lockScreenSettings: LockPreferences,
                           private val faceDownLockSensor: FaceDownLockDetector,
                           private val biometricManager: BiometricHelper,
                           private val analytics: AnalyticsDispatcher) : BasePresenter2<LockScreenView3>() {

  override fun attachView(view: LockScreenView3) {
    super.attachView(view)

    view.setInputMethodName(lockScreenSettings.lockType)
    view.setHideTouchesChecked(lockScreenSettings.isHideTouches)
    view.setFingerprintUnlockChecked(lockScreenSettings.isFingerPin)
    view.setPinTimeoutChecked(lockScreenSettings.isPinTimeout)
    // A null intent label is shown as an empty string.
    view.setActionSummary(lockScreenSettings.isFaceDownLock, lockScreenSettings.faceDownLockAction, lockScreenSettings.faceDownLockIntentLabel.orEmpty())
  }

  override fun start() {
    super.start()
    analytics.trackEventSimple(AnalyticsEvents.viewLockSettings)
  }

  fun onChangeLockTypeClicked() {
    analytics.trackEvent(AnalyticsEvents.lockChangePinStart, "type" to lockScreenSettings.lockType.name,
        "from" to "lockscreen_settings")

    // The picker gets the current type, and its callback only updates the shown name and details
    // for the chosen type.
    view?.pickInputMethod(lockScreenSettings.lockType) {
      view?.setInputMethodName(it)
      view?.showInputMethodDetails(it)
    }
  }

  fun onTouchIdToggled(isChecked: Boolean) {
    // Only a real change acts: with true stored and true passed in, the method returns without
    // effect.
    if (isChecked != lockScreenSettings.fingerPin) {
      if (isChecked) {
        requirePremium(PremiumFeature2.TOUCHID,
            onFeatureActive = {

          val availability = biometricManager.getAvailability()

          if (availability == Availability.AVAILABLE) {
            // The flag is stored only after authentication succeeds; error and cancel leave it
            // false and uncheck the switch.
            biometricManager.authenticateForEncryption(onSuccess = {
              lockScreenSettings.fingerPin = true
              analytics.trackEventSimple(AnalyticsEvents.settingsFingerPinOn)
            }, onError = { failure: BiometricFailure ->
              view?.setFingerprintUnlockChecked(false)
              view?.showBiometricError(failure)
            }, onCancel = {
              view?.setFingerprintUnlockChecked(false)
            })
          } else {
            // Any availability other than AVAILABLE is handed to the view as the error to show.
            view?.setFingerprintUnlockChecked(false)
            view?.showLockScreenError(availability)
          }
        },
            onFeatureMissing = { view?.setFingerprintUnlockChecked(false) })
      } else {
        // Turning off needs no premium check or authentication, and the stored biometric key is
        // deleted along with the flag.
        lockScreenSettings.fingerPin = false
        biometricManager.deleteBiometricKey()
        analytics.trackEvent(AnalyticsEvents.settingsFingerPinOff, "reason" to "lock screen settings")
      }
    }
  }

  fun onHideTouchesToggled(isChecked: Boolean) {
    if (isChecked != lockScreenSettings.hideTouches) {
      lockScreenSettings.hideTouches = isChecked
      // The event is picked from the value just written, so it always matches isChecked.
      analytics.trackEventSimple(if (lockScreenSettings.hideTouches) AnalyticsEvents.settingsHideTouchesOn else AnalyticsEvents.settingsHideTouchesOff)
    }
  }

  fun onPinTimeoutToggled(isChecked: Boolean) {
    if (isChecked != lockScreenSettings.pinTimeout) {
      if (isChecked) {
        // If the premium feature is missing, the switch is unchecked and the stored value stays
        // false; disabling below takes effect at once.
        requirePremium(PremiumFeature2.PIN_TIMEOUT,
            onFeatureActive = {
          lockScreenSettings.pinTimeout = true
          analytics.trackEvent(AnalyticsEvents.enabledPinTimeout, "enabled" to "yes")
        },
            onFeatureMissing = { view?.setPinTimeoutChecked(false) }
        )
      } else {
        lockScreenSettings.pinTimeout = false
        analytics.trackEvent(AnalyticsEvents.enabledPinTimeout, "enabled" to "no")
      }
    }
  }

  fun onLockActionSelected(selectedAction: String) {
    when (selectedAction) {
      "CLOSE_APP" -> {
        // The "on" event is sent only when the lock goes from off to on, not when switching
        // between actions.
        if (!lockScreenSettings.faceDownLock) {
          analytics.trackEventSimple(AnalyticsEvents.settingsFacedownLockOn)
        }

        lockScreenSettings.apply {
          faceDownLock = true
          faceDownLockAction = "CLOSE_APP"
          // Closing the app needs no target, so intent and label are cleared.
          faceDownLockIntent = ""
          faceDownLockIntentLabel = ""
        }

      }
      "OPEN_APP" -> {
        // Settings change only inside the callback once an app is picked; its id becomes the
        // intent and its name the label.
        view?.pickApp { app ->
          if (!lockScreenSettings.faceDownLock) {
            analytics.trackEventSimple(AnalyticsEvents.settingsFacedownLockOn)
          }

          lockScreenSettings.apply {
            faceDownLock = true
            faceDownLockAction = "OPEN_APP"
            faceDownLockIntent = app.id
            faceDownLockIntentLabel = app.name
          }

          faceDownLockSensor.resumeListening()
          view?.setActionSummary(lockScreenSettings.isFaceDownLock, lockScreenSettings.faceDownLockAction, lockScreenSettings.faceDownLockIntentLabel.orEmpty())
        }
      }
      "OPEN_WEB" -> {
        // The dialog is prefilled with the stored address only when the web action is active,
        // otherwise with "google.com".
        view?.showTextInputDialog(if (lockScreenSettings.isFaceDownLock && lockScreenSettings.faceDownLockAction == "OPEN_WEB") lockScreenSettings.faceDownLockIntent else "google.com") { url ->
          val normalizedUrl = url.normalizedUrl
          if (!lockScreenSettings.faceDownLock) {
            analytics.trackEventSimple(AnalyticsEvents.settingsFacedownLockOn)
          }

          lockScreenSettings.apply {
            faceDownLock = true
            faceDownLockAction = "OPEN_WEB"
            faceDownLockIntent = normalizedUrl
            // The normalized URL serves as both intent and label, so the summary shows the
            // address.
            faceDownLockIntentLabel = normalizedUrl
          }

          faceDownLockSensor.resumeListening()
          view?.setActionSummary(lockScreenSettings.isFaceDownLock, lockScreenSettings.faceDownLockAction, lockScreenSettings.faceDownLockIntentLabel.orEmpty())
        }
      }
      else -> {
        // Any unknown action string turns the lock off but keeps the previous action, intent and
        // label stored.
        if (lockScreenSettings.faceDownLock) {
          analytics.trackEventSimple(AnalyticsEvents.settingsFacedownLockOff)
        }

        lockScreenSettings.faceDownLock = false
      }
    }

    // This runs right after the when, so for the app and web branches it shows the settings from
    // before the choice; their callbacks refresh again once a value is picked.
    faceDownLockSensor.resumeListening()
    view?.setActionSummary(lockScreenSettings.isFaceDownLock, lockScreenSettings.faceDownLockAction, lockScreenSettings.faceDownLockIntentLabel.orEmpty())
  }

  fun refreshLockAction() {
    // Reopens the action chooser with the current on/off state and stored action so it can mark
    // the selection.
    view?.showActionDialog(lockScreenSettings.isFaceDownLock, lockScreenSettings.faceDownLockAction)
  }
}
