/*
 * Dialog settings for changing a PIN: flags for checking the current PIN, vault type and lock-type
 * changes, plus callbacks. Cancelability comes from the source, and onDone and onBack default to
 * no-ops.
 */
package unnamed

import android.app.Dialog

class PinChangeDialog(
    val verifyCurrent: Boolean = true,
    val vaultType: VaultType = VaultType.REAL,
    val allowPinTypeChange: Boolean = true,
    val performPinActionsUpdate: Boolean = true,
    val source: DialogSource,
    val onDone: (String, LockType) -> Unit = ::noOpDone,
    onBack: () -> Unit = ::noOpBack,
    onDismiss: ((Dialog) -> Unit)? = null
) : DialogConfig(source.isCancelable(), false, onBack, onDismiss) {

    companion object {
        private fun noOpDone(attempt: String, lockType: LockType) = Unit
        private fun noOpBack() = Unit
    }
}
