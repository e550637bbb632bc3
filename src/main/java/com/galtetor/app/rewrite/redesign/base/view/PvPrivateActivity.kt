package com.galtetor.app.rewrite.redesign.base.view

import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import unnamed.BreakinCamera
import unnamed.ConfigurableActivityView
import unnamed.PinUnlockScreen
import unnamed.SecretDoorPreferences
import unnamed.VaultType

/**
 * A redesign screen behind the app lock: on resume it shows the PIN lock dialog when the app lock
 * says so, and grants access (onAccessGranted) at once or once the PIN unlocks.
 */
abstract class PvPrivateActivity : PvThemedActivity() {

    private var lockDialog: ConfigurableActivityView? = null

    /** Where the lock screen reports it was opened from. */
    open val entryHint: String get() = javaClass.simpleName

    /** True when the screen closes rather than lock when the app lock is due. */
    open fun shouldFinishWhenLocked(): Boolean = false

    /** Runs each time the screen may show its content. */
    open fun onAccessGranted() {
    }

    override fun onResume() {
        super.onResume()
        val appLock = App.settings.appLockManager
        if (appLock.shouldLock()) {
            if (shouldFinishWhenLocked()) finish() else showLock()
        } else if (lockDialog?.isShowing != true) {
            appLock.updateLastActive()
            onAccessGranted()
        }
    }

    override fun onPause() {
        super.onPause()
        lockDialog?.onPause()
    }

    override fun onDestroy() {
        lockDialog?.dismiss()
        lockDialog = null
        super.onDestroy()
    }

    /** Closes the lock screen shown over this screen, if any. */
    protected fun removeOverlay() {
        lockDialog?.dismiss()
        lockDialog = null
    }

    private fun showLock() {
        if (lockDialog?.isShowing == true) return
        val account = App.accountStore.accountManager().account().blockingGet()
        val config = PinUnlockScreen(
            from = entryHint,
            vaultTypes = listOf(VaultType.REAL, VaultType.DECOY),
            hideForgotPinButton = false,
            hideHelpAndInfo = false,
            onUnlock = { _, vaultType -> onUnlocked(vaultType) },
            // A wrong entry is a break-in attempt: the camera records it when break-in alerts are on.
            onInvalidEntry = { BreakinCamera(this, windowManager.defaultDisplay, null, App.settings.captureCallbacks, App.appConfig).onPinEntered(it) },
            secretDoorType = SecretDoorPreferences(this, account).secretDoorType,
            lockStyle = null,
            // Back on the lock screen leaves for the home screen rather than showing this one.
            onBack = { moveTaskToBack(true) },
            onDismiss = null
        )
        lockDialog = ConfigurableActivityView(this, config).also { it.show() }
    }

    private fun onUnlocked(vaultType: VaultType) {
        App.settings.appLockManager.scheduleLock()
        val albums = App.settings.albumRepository
        // The other vault's PIN opens the home screen on that vault, as the legacy lock screen does.
        if (albums.vaultType2 != vaultType) {
            albums.clearVault(vaultType)
            startActivity(PvMainActivity.createDecoyBrowserIntent(this))
            finish()
            return
        }
        lockDialog?.hideContent {
            lockDialog?.dismiss()
            lockDialog = null
            onAccessGranted()
        }
    }
}
