package unnamed

import android.app.DialogFragment
import android.os.Bundle

/** The app's dialog fragments; [args] are the arguments set by their factory methods. */
@Suppress("DEPRECATION")
open class BaseDialogFragment : DialogFragment() {
    val args: Bundle
        get() = arguments ?: Bundle.EMPTY
}
