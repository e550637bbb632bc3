package unnamed

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity

/**
 * Opens the lock-screen dialogs that other screens need: entering and confirming a new PIN or
 * password ([PinChangeDialog] over [ConfirmInputMethodPresenter]) and unlocking a vault
 * ([PinUnlockScreen] over [ConfigurableActivityView]). One dialog at a time; [dismiss] closes it.
 */
class AppSelectionPresenter(private val context: AppCompatActivity, private val settings: LockPreferences) {

    private var dialog: Dialog? = null

    private class PinChangeScreen(
        private val activity: AppCompatActivity,
        private val inputMethod: LockType,
        private val pinChange: PinChangeDialog,
    ) : LockScreenDialog<InputMethodConfirmView, PinChangeDialog, PinSetupPresenter>(activity, pinChange) {
        override fun createContentView() = ConfirmInputMethodPresenter(activity, inputMethod, pinChange, ActivityNavigator(activity))
    }

    private fun open(next: Dialog) {
        dialog?.dismiss()
        dialog = next
        next.show()
    }

    fun showPinEntry(
        verifyCurrent: Boolean,
        inputMethod: LockType,
        vaultType: VaultType,
        allowPinTypeChange: Boolean,
        onDone: (String, LockType) -> Unit,
        onBack: () -> Unit,
        onDismiss: () -> Unit,
        source: DialogSource,
    ) {
        val config = PinChangeDialog(verifyCurrent, vaultType, allowPinTypeChange, true, source, onDone, onBack, { onDismiss() })
        open(PinChangeScreen(context, inputMethod, config))
    }

    fun show(
        verifyCurrent: Boolean,
        inputMethod: LockType,
        vaultType: VaultType,
        allowPinTypeChange: Boolean,
        onDone: (String, LockType) -> Unit,
        onBack: () -> Unit = {},
        onDismiss: () -> Unit = {},
        dialogSource: DialogSource,
    ) = showPinEntry(verifyCurrent, inputMethod, vaultType, allowPinTypeChange, onDone, onBack, onDismiss, dialogSource)

    fun showPasswordEntry(
        showPin: Boolean,
        initialLockType: LockType,
        initialDecoyMode: VaultType,
        hasOldPasswordProtection: Boolean,
        successCallback: (String, LockType) -> Unit,
        dismissCallback: () -> Unit,
        source: DialogSource,
    ) = showPinEntry(showPin, initialLockType, initialDecoyMode, hasOldPasswordProtection, successCallback, dismissCallback, dismissCallback, source)

    /** Sets a new lock of a type the user picks, starting from [initialSelectedItem]. */
    fun showInputMethodPicker(
        shouldRequestUnlockLock: Boolean,
        initialSelectedItem: LockType,
        vaultType: VaultType,
        useHack: Boolean,
        onSelectedPacks: (String, LockType) -> Unit,
        dialogSource: DialogSource,
    ) = showPinEntry(shouldRequestUnlockLock, initialSelectedItem, vaultType, useHack, onSelectedPacks, {}, {}, dialogSource)

    /** Asks for the PIN of the real or decoy vault; [onUnlock] gets the entry and the vault it opens. */
    fun requestUnlock(onUnlock: (String, VaultType) -> Unit, onBack: () -> Unit, onDismiss: () -> Unit, hideForgotPinButton: Boolean) {
        val vaultTypes = if (settings.isFakePin) listOf(VaultType.REAL, VaultType.DECOY) else listOf(VaultType.REAL)
        val config = PinUnlockScreen("vault unlock", vaultTypes, hideForgotPinButton, true, onUnlock, {}, null, null, onBack, { onDismiss() })
        open(ConfigurableActivityView(context, config))
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
