/*
 * Holds what a PIN unlock dialog needs: vault types, visibility flags, styling, and handlers for
 * unlock and invalid entry. The back and dismiss handlers go straight to DialogConfig along with
 * two fixed flags.
 */
package unnamed

import android.app.Dialog

class PinUnlockScreen(
    val from: String,
    val vaultTypes: List<VaultType>,
    val hideForgotPinButton: Boolean,
    val hideHelpAndInfo: Boolean,
    val onUnlock: (String, VaultType) -> Unit,
    val onInvalidEntry: (String) -> Unit,
    val secretDoorType: SecretDoorType?,
    val lockStyle: LockStyle?,
    onBack: () -> Unit,
    onDismiss: ((Dialog) -> Unit)?
) : DialogConfig(false, true, onBack, onDismiss)
