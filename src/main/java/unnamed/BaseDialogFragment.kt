package unnamed

import android.app.DialogFragment
import android.os.Bundle

/** The app's dialog fragments; [args] are the arguments set by their factory methods. */
@Suppress("DEPRECATION")
open class BaseDialogFragment : DialogFragment() {
    val args: Bundle
        get() = arguments ?: Bundle.EMPTY

    /** The argument stored under [key]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T = args.get(key) as T
}

/** The dialog fragments' base under the name the preference delegate reads. */
typealias Preferences = BaseDialogFragment
