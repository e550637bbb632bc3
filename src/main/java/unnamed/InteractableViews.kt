package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.forEach

/**
 * Whether the view and every view in it take touches: a lock screen preview stays inert until it
 * is shown full size.
 */
var View.isInteractable: Boolean
    get() = isEnabled
    set(value) {
        isEnabled = value
        if (this is ViewGroup) forEach { it.isInteractable = value }
    }
