/*
 * Holds dialog options: whether it can be cancelled, logo visibility, a back handler and an
 * optional dismiss callback that receives the dialog.
 */
package unnamed

import android.app.Dialog

open class DialogConfig(
    val isCancelable: Boolean,
    val isLogoVisible: Boolean,
    val onBack: () -> Unit,
    val onDismiss: ((Dialog) -> Unit)?
)
